package unnamed;

public abstract interface LinkListener
{
  public abstract void onUrlSelected(String paramString);
  
  public abstract void setPendingUrl(boolean paramBoolean, String paramString);
}
