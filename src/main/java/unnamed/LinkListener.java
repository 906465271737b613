/*
 * Lets a panel take a selected link and hold or clear a pending URL.
 */
package unnamed;

public abstract interface LinkListener
{
  public abstract void onUrlSelected(String url);
  
  public abstract void setPendingUrl(boolean pending, String url);
}
