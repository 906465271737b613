/*
 * Parses the header through the superclass, then attaches a language string table whose lookups
 * fall back to the header's name for that index when no string is found.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class LookupDictionary extends HeaderParser implements MetadataSource {
   private LangTable strings;

   public final void parse(ResourceLoader loader) {
      super.parse(loader);
      this.strings = new LangTable();
      this.strings.setLoader(loader);
   }

   public final String getString(int lang, int index) {
      String text;
      return (text = this.strings.findString(lang, index)) != null?text:this.getNameByIndex(index);
   }
}
