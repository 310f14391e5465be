/*
 * Exercises the user region from CacheFactory with six puts, gets of present and absent keys, and
 * a final hit-rate print. Whether keys 5 and 6 are still found depends on the strategy, size and
 * flush time configured for user.
 */
package com.aldarex.life.cache;

/**
 * Cache测试类
 */
public class CacheTest
{

    public static void main(String[] args)
    {
        CacheModel cm = CacheFactory.getInstance().getCache("user");
        cm.put("1", "x");
        cm.put("2", "2");
        cm.put("3", "3");
        cm.put("4", "4");
        cm.put("5", "5");
        cm.put("6", "6");
        System.out.println(cm.get("7"));
        System.out.println(cm.get("8"));
        System.out.println(cm.get("6"));
        System.out.println(cm.get("5"));
        System.out.println(cm.get("10"));
        System.out.println(cm.get("10"));
        System.out.println(cm.get("10"));
        System.out.println(cm.get("10"));
        System.out.println(cm.getHitrate());

    }
}
