/*
 * Declares callbacks for an opening tag with its attribute table and a closing tag.
 */
package unnamed;

import java.util.Hashtable;

public interface TagHandler {
   void startTag(String tag, Hashtable attributes);

   void endTag(String tag);
}
