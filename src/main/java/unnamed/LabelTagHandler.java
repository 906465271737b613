/*
 * When a label tag's label attribute equals the error message held in AppStateStore, clears that
 * message and marks the owning TextWrapper as cut; tags without that attribute, other tags and end
 * tags change nothing.
 */
package unnamed;

import java.util.Hashtable;

// Handles label tags for its TextWrapper
final class LabelTagHandler implements TagHandler {
    
    private final TextWrapper owner;
    
    LabelTagHandler(TextWrapper owner) {
        this.owner = owner;
    }
    
    public final void startTag(String tag, Hashtable attributes) {
        // Tag names match regardless of case, so LABEL or Label also qualify.
        if (tag.equalsIgnoreCase("label")) {
            String labelValue = (String) attributes.get("label");
            if (labelValue == null) return;
            
            String errorMsg = AppStateStore.getErrorMessage();
            if (errorMsg.equals(labelValue)) {
                AppStateStore.setErrorMessage(null);
                TextWrapper.markCut(owner, true);
            }
        }
    }
    
    public final void endTag(String tag) {
        // No-op
    }
}
