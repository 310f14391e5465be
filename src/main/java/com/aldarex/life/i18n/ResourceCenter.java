package com.aldarex.life.i18n;

import com.aldarex.life.exception.TranFailException;

import java.util.Iterator;
import java.util.Map;

/**
 * ======================================================================
 * 资源中心
 */
public class ResourceCenter {

    /** key:资源ID; Value:Resource */
    private Map itsResourceHashMap;

    /**
     * <b>默认构造子</b><br><br>
     */
    private ResourceCenter() {

    }

    /**
     * <b>构造子</b><br><br>
     *
     * @param resourceFilePathName
     * @throws TranFailException
     */
    public ResourceCenter(String resourceFilePathName) throws TranFailException {

        // The private constructor does nothing, so the map comes entirely from the reader.
        this();
        ResourceXMLReader reader = new ResourceXMLReader(resourceFilePathName);

        // The reader logs parse failures instead of throwing. After a failed parse this call
        // throws TranFailException.
        itsResourceHashMap = reader.getResoures();
    }

    /**
     * <b>取资源值</b><br><br>
     *
     * @param resourceName String 资源ID
     * @param language  String 语言
     * @return String 资源值
     */
    public String getResouceDisplayAt(String resourceName, String language) {
        // An unknown id returns the id itself, so a missing entry shows its key instead of
        // failing.
        Resource resource = (Resource) itsResourceHashMap.get(resourceName);

        if (resource == null) {
            return resourceName;
        } else {
            return resource.getValueAt(language);
        }
    }

    /**
     * <b>转换成XML字符串</b><br><br>
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer fileContent = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

        fileContent.append("<resource.xml>");
        fileContent.append("<Resources>");

        // Resources are written in HashMap order, each through Resource.toString.
        Iterator<String> iterator = itsResourceHashMap.keySet().iterator();

        while (iterator.hasNext()) {
            String resourceId = iterator.next();
            Resource resource = (Resource) itsResourceHashMap.get(resourceId);
            fileContent.append(resource);
        }
        fileContent.append("</Resources>");
        fileContent.append("</resource.xml>");

        return fileContent.toString();
    }


}
