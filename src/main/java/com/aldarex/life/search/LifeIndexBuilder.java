package com.aldarex.life.search;

import com.aldarex.life.exception.TranFailException;

/**
 * 构建索引接口
 * 
 */
public interface LifeIndexBuilder {
    /**
     * 构建索引
     * 
     * @exception TranFailException
     */
    public void buildIndex() throws TranFailException;
}
