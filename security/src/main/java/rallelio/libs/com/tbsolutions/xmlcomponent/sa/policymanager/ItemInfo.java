/*
 * Pairs one item name with its array of values. Both are stored exactly as given: the array is
 * kept by reference, and null or empty values are not checked.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ItemInfo extends InfoAccessor
{
    private String itemName;
    private String[] itemValues;
    
    public ItemInfo()
    {
    }
    
    public String getItemName()
    {
        return itemName;
    }
    
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }
    
    public String[] getItemValues()
    {
        return itemValues;
    }
    
    public void setItemValues(String[] itemValues)
    {
        this.itemValues = itemValues;
    }
}
