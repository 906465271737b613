/*
 * Maps a four-character tag, packed big-endian into an int, to an English language name.
 * languageName compares the id against one packed constant after another and returns the first
 * match, or an empty string when none fits.
 */
package app.codec.stream;

public final class LanguageNames {

  /**
   * Puts a in the top byte down to d in the lowest, so pack('e','n','g','l') gives 0x656E676C; no
   * masking is applied, so each char must fit in eight bits or it spills into the neighbouring
   * bytes.
   */
  private static int pack(char a, char b, char c, char d){ 
          return (a << 24) | (b << 16) | (c << 8) | d; 
  }

  /**
   * Every packed constant in the chain differs from the others, so the first match is the only
   * match and the order affects only how many comparisons run.
   */
  public static String languageName(int id){

	  // An id of zero also yields English.
	  if((id == pack('\0', '\0', '\0', '\0')) || id == pack('e', 'n', 'g', 'l'))
    	return "English";
	  if(id == pack('f', 'r', 'e', 'n'))
    	return "French";
	  if(id == pack('g', 'e', 'r', 'm'))
    	return "German";
	  if(id == pack('i', 't', 'a', 'l'))
    	return "Italian";
	  if(id == pack('s', 'p', 'a', 'n'))
    	return "Spanish";
	  if(id == pack('p', 'o', 'r', 't'))
    	return "Portuguese";
	  if(id == pack('r', 'u', 's', 's'))
    	return "Russian";
	  if(id == pack('u', 'k', 'r', 'a'))
    	return "Ukrainian";
	  if(id == pack('s', 'e', 'r', 'b'))
    	return "Serbian";
	  if(id == pack('h', 'u', 'n', 'g'))
    	return "Hungarian";
	  if(id == pack('l', 'i', 't', 'h'))
    	return "Lithuanian";
	  if(id == pack('l', 'a', 't', 'v'))
    	return "Latvian";
	  if(id == pack('e', 's', 't', 'o'))
    	return "Estonian";
	  if(id == pack('s', 'w', 'e', 'd'))
    	return "Swedish";
	  if(id == pack('p', 'o', 'l', 'i'))
    	return "Polish";
	  if(id == pack('s', 'l', 'v', 'n'))
    	return "Slovenian";
	  if(id == pack('c', 'r', 'o', 'a'))
    	return "Croatian";
	  if(id == pack('c', 'z', 'e', 'c'))
    	return "Czech";
	  if(id == pack('d', 'u', 't', 'c'))
    	return "Dutch";
	  if(id == pack('h', 'e', 'b', 'r'))
    	return "Hebrew";
	  if(id == pack('r', 'o', 'm', 'a'))
    	return "Romanian";
	  if(id == pack('b', 'u', 'l', 'g'))
    	return "Bulgarian";
	  if(id == pack('f', 'i', 'n', 'n'))
    	return "Finnish";
	  if(id == pack('n', 'o', 'r', 'w'))
    	return "Norwegian";
	  if(id == pack('i', 'c', 'e', 'l'))
    	return "Icelandic";
	  if(id == pack('d', 'a', 'n', 'i'))
    	return "Danish";
	  if(id == pack('l', 'a', 't', 'i'))
    	return "Latin";
	  if(id == pack('g', 'r', 'e', 'e'))
    	return "Greek";
	  if(id == pack('j', 'a', 'p', 'a'))
    	return "Japanese";
	  if(id == pack('t', 'u', 'r', 'k'))
    	return "Turkish";
	  if(id == pack('a', 'r', 'a', 'b'))
    	return "Arabic";
	  if(id == pack('a', 'r', 'm', 'e'))
    	return "Armenian";
	  if(id == pack('s', 'l', 'v', 'k'))
    	return "Slovak";
	  if(id == pack('v', 'e', 'n', 'e'))
    	return "Venetian";
	  if(id == pack('i', 'n', 't', 'e'))
    	return "Interlingua";
	  if(id == pack('g', 'e', 'n', 'o'))
    	return "Genoese";
	  if(id == pack('c', 't', 'n', 'n'))
    	return "Catalonian";
	  if(id == pack('c', 't', 'l', 'n'))
    	return "Catalan";
	  // Any id that matched nothing above, including negative values, returns an empty string
	  // rather than null.
	  if(id == pack('c', 'a', 's', 't'))
    	return "Casteliano";
    else
    	return "";
	}

}
