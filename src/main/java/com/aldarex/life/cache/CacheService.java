/*
 * Bridges caches and the framework Context by copying values between Context data elements and the
 * fields of cached objects or maps. getCache hands out a MemcachedCache or CoherenceCache chosen
 * by type, and it reuses the held instance while the requested name matches. The sync methods read
 * Context entries whose names match an object's declared fields, a list or a |-separated string,
 * and write them in through LifeBeanRefUtil. Others copy getter results and map entries back into
 * the Context. Reflection and lookup errors are printed and skipped, so one bad field does not
 * stop the rest.
 */
package com.aldarex.life.cache;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.service.GENEService;
import com.aldarex.life.base.LifeBeanRefUtil;
import com.aldarex.life.cache.coherence.CoherenceCache;
import com.aldarex.life.cache.memcached.MemcachedCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 为了使Cache支持Context上下文而对原Cache进行的封装
 */
public class CacheService extends GENEService
{

    private String type = null;
    private String JNDIDataSource = null;

    /**
     * The last cache handed out; getCache replaces it when a different name is requested.
     */
    private Cache cache = null;
    
    public CacheService()
    {
    }

    public Cache getCache()
    {
        cache = getCache(null);
        return cache;
    }

    public Cache getCache(String name)
    {
        // Reused only when the held cache has the same name; for any type other than memcached or
        // coherence, the held cache, possibly null or of another name, is returned unchanged.
        if(cache != null && cache.getCacheName().equals(name))
        {
            return cache;
        }
        else if("memcached".equalsIgnoreCase(type))
        {
            cache = new MemcachedCache(name);
        }
        else if("coherence".equalsIgnoreCase(type))
        {
            cache = new CoherenceCache(name);
        }
        return cache;

    }

    /**
     * 设置缓存类型：memcached或coherence
     * @param type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    public void setJNDIDataSource(String JNDIDataSource)
    {
        this.JNDIDataSource = JNDIDataSource;
    }

    /**
     * 将Context中与对象字段同名的数据写入对象，并把对象放入缓存
     */
    public static void synCachedFromContext(Cache cache, Context context, String key, Object obj)
    {
        
        // If the class lookup fails, cls stays null, no fields are copied, and obj is still
        // cached.
        String classpath = obj.getClass().getName();
        Class cls = null;
        try
        {
            cls = Class.forName(classpath);
        }
        catch(ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
       
        Map<String, Object> valMap = new HashMap<String, Object>();

        if(cls != null)
        {
            // Only fields declared on the class itself are checked, not inherited ones.
            Field[] fieldlist = cls.getDeclaredFields();
            for(int i = 0; i < fieldlist.length; i++)
            {
                Field field = fieldlist[i];
                String name = field.getName();
                // A field is filled only when the Context has an element of the same name, e.g. a
                // field userId picks up the element userId.
                if(context != null && context.containsKey(name))
                {
                    try
                    {
                        Object objTarget = null;
                        Object element = context.getDataElement(name);
                        // A DataField gives its value and an IndexedCollection is passed as
                        // itself; any other element type puts null under that name.
                        if(element instanceof DataField)
                        {
                            objTarget = ((DataField) element).getValue();
                        }
                        else if(element instanceof IndexedCollection)
                        {
                            objTarget = (IndexedCollection) element;
                        }
                        // 不回写到context
                        valMap.put(name, objTarget);
                    }
                    catch(ObjectNotFoundException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch(InvalidArgumentException e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
        }
        
        LifeBeanRefUtil.setFieldValue(obj, valMap);
        
        cache.put(key, obj);
        
    }

    /**
     * Copies only listed keys that exist in the Context into the given map and returns that same
     * map; absent keys are skipped rather than set to null.
     */
    public static Map<String, Object> synCachedFromContext(Context context, Map<String, Object> map, ArrayList<String> list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            String key = list.get(i);
            if(context.containsKey(key))
            {
                Object value = context.get(key);
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * dataField is one name or several joined by |, e.g. a|b reads a and b. If getDataValue throws
     * for an unknown name, nothing is written to obj.
     */
    public void setCachedValue(Context context, String dataField, Object obj) throws ObjectNotFoundException, InvalidArgumentException
    {
        String key = "";
        Map<String, Object> valMap = new HashMap<String, Object>();
        if(dataField.contains("|"))
        {
            // split takes a regex, so the bar is escaped; an unescaped | would split between every
            // character.
            String arr[] = dataField.split("\\|");
            for(int i = 0; i < arr.length; i++)
            {
                key = arr[i];
                Object value = context.getDataValue(key);
                valMap.put(key, value);
            }
        }
        else
        {
            key = dataField;
            Object value = context.getDataValue(key);
            valMap.put(key, value);
        }
        
        LifeBeanRefUtil.setFieldValue(obj, valMap); 
    }
    
    public void setCachedValue(Context context, String dataField, Map<String, Object> map) throws ObjectNotFoundException, InvalidArgumentException
    {
        
        if(dataField.contains("|"))
        {
            String arr[] = dataField.split("\\|");
            for(int i = 0; i < arr.length; i++)
            {
                String key = arr[i];
                Object value = context.get(key);
                map.put(key, value);
            }
        }
        else
        {
            Object value = context.get(dataField);
            map.put(dataField, value);
        }
    }
    
    /**
     * For each declared field except serialVersionUID, calls the public no-argument getter named
     * get plus the capitalised field name, e.g. getName for name, and puts the result in the
     * Context. A field with no such getter, such as a boolean with only an isX method, prints the
     * error and is skipped.
     */
    public void synCached2Context(Context context, Object obj)
    {
        String classpath = obj.getClass().getName();
        Class cls = null;
        try
        {
            cls = Class.forName(classpath);
        }
        catch(ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }

        if(cls != null)
        {
            Field[] fieldlist = cls.getDeclaredFields();
            for(int i = 0; i < fieldlist.length; i++)
            {
                Field field = fieldlist[i];
                String name = field.getName();
                if(context != null && !name.equals("serialVersionUID"))
                {
                    String getMethodName = "get" + toFirstLetterUpperCase(name);
                    try
                    {
                        Object value = cls.getMethod(getMethodName).invoke(obj);
                        context.put(name, value);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only keys already in the Context are written. A DataField is updated in place; any other
     * element is removed and replaced by the map value, which must be a DataElement or the cast
     * throws ClassCastException, which none of the catches handle.
     */
    public void synCachedParas2Context(Context context, Map<String, Object> map)
    {

        Iterator it = map.entrySet().iterator();

        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            Object keys = entry.getKey();
            Object value = entry.getValue();

            if(context != null && context.containsKey(keys))
            {
                DataElement dataElement;
                try
                {
                    dataElement = context.getDataElement((String) keys);
                    if(dataElement instanceof DataField)
                    {
                        context.put(keys.toString(), value);
                    }
                    else
                    {
                        // List 包含其中
                        context.removeDataElement((String) keys);
                        context.addDataElement((DataElement) value);
                    }
                }
                catch(ObjectNotFoundException e1)
                {
                    e1.printStackTrace();
                }
                catch(InvalidArgumentException e2)
                {
                    e2.printStackTrace();
                }
                catch(DuplicatedDataNameException e3)
                {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null or empty input unchanged; e.g. userId becomes UserId.
     */
    private String toFirstLetterUpperCase(String str)
    {
        if(str == null || str.length() < 1)
        {
            return str;
        }
        String firstLetter = str.substring(0, 1).toUpperCase();
        return firstLetter + str.substring(1, str.length());
    }
}
