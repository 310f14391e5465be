package com.aldarex.life.loaf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * 描述：查询接口</p>
 */

public interface LoafQueryInterface {

    /**
     * 获取结果集
	 * @param connection 连接对象
     * @param paramList 参数列表
     * @return PreparedStatement
     */
    PreparedStatement getQueryStatement(final Connection connection, final List paramList) throws SQLException;

    /**
     * 获取结果集（指定开始位置及记录数）
	 * @param connection 连接对象
     * @param paramList 参数列表
     * @param pageSize 每页记录数
     * @param pageNo 第几页
     * @return PreparedStatement
     */
    PreparedStatement getQueryByPageStatement(final Connection connection, final List paramList, final int pageSize, final int pageNo) throws SQLException;

    /**
     * 获取总记录数
	 * @param connection 连接对象
     * @param paramList 参数列表
     * @return 总记录数
     */
    int getCount(final Connection connection, final List paramList);

}
