/*
 * Adds to LifeBusinessInfo a list of linked business entries, which is created on the first
 * addLinkBusiness call.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.life.base.LifeBusinessInfo;

import java.util.ArrayList;
import java.util.List;

public class PBBusinessInfo extends LifeBusinessInfo
{
    /**
     * Stays null until a linked business is added, so callers of the getter must handle null.
     */
    private List linkBusinessList;

    public PBBusinessInfo(String code, String name, String directToMvc)
    {
        super(code, name, directToMvc);
    }

    /**
     * 插入要联动的交易。
     * @param info PBBusinessInfo
     *
     */
    public void addLinkBusiness(PBBusinessInfo info)
    {
        if (linkBusinessList == null)
        {
            linkBusinessList = new ArrayList();
        }

        // Duplicates are kept, and entries stay in the order they were added.
        linkBusinessList.add(info);
    }
    
    /**
     * Returns the internal list itself, or null if none were added.
     */
    public List getLinkBusinessList()
    {
    	return linkBusinessList;
    }
}
