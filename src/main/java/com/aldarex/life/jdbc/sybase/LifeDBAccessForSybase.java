/*
 * Runs stored procedures over JDBC and copies their results into a Context. executeProcedure reads
 * input values from the context by the names in a JDBCProcedureDefine. callProc prepares the call
 * with inputs first and output slots after them. processResultSets executes it and fills indexed
 * collections from each returned result set, and processOutputs then reads the output parameters
 * back into the context. getSequenceNo reuses callProc for a one-input, one-output sequence
 * function. SQL failures are logged and rethrown as TranFailException, and both public callers
 * close the statement in finally.
 */
package com.aldarex.life.jdbc.sybase;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.jdbc.procedure.JDBCProcedureDefine;
import com.aldarex.gene.jdbc.procedure.ResultSetDefine;
import com.aldarex.gene.jdbc.sql.SQLParameter;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类的主要功能是提供DB Sybase提供访问JDBCProcedure和sequence获取的访问
 *
 */
public class LifeDBAccessForSybase
{
  /**
   * 构造函数﹐用private屏蔽
   */
  private LifeDBAccessForSybase() {
  }

  /**
   * 调用数据库存储过程
   * @param connection java.sql::Connection 数据库连接
   * @param procName java.lang::String 调用的存储过程名
   * @param aInParam java.util::List 存储过程的输入参数
   * @param aResultCnt int 存储过程的输出参数的个数
   * @return java.sql::CallableStatement 执行存储过程的结果（包括输出参数）
   * @exception com.aldarex.life.exception::TranFailException 异常
   */
  public static CallableStatement callProc( Connection connection, String procName, List aInParam, int aResultCnt) 
          throws TranFailException
  {
    CallableStatement call = null;
    try
    {
    /* 拼接procCall语句 */
      StringBuffer param = new StringBuffer("{ call "+ procName +" (");
      // One placeholder per input and per output, each followed by ", "; e.g. procedure P with two
      // inputs and one output yields "{ call P (?, ?, ?, ".
      for (int i=0; i < aInParam.size(); i++)
      {
        param = param.append("?, ");
      }
      for (int i=0; i < aResultCnt; i++)
      {
        param = param.append("?, ");
      }

      int len = param.length();
      // Blanks the last comma, giving "{ call P (?, ?, ?  ) }"; with no parameters the character
      // two from the end is the space before "(", so the result is "{ call P () }".
      if (param.charAt(len-2) == ',')
      {
        param.setCharAt(len-2,' ');
      }
      param = param.append(") }");
		  	  
      call = connection.prepareCall(param.toString());
      
  		/*
  		 * 设置输入参数
  		 */
      int outIdx = aInParam.size() + 1;
      for (int i=0; i < aInParam.size(); i++)
      {
        // Each input is cast to String and trimmed; null is bound as SQL NULL of type LONGVARCHAR.
        String inputParam = (String)aInParam.get(i);
        if (inputParam != null) {
          call.setString(i+1, inputParam.trim());
        }
        else {
          call.setNull(i+1, Types.LONGVARCHAR);
        }
      }

      /*
       * 注册输出参数
       */
      for (int i=0; i < aResultCnt; i++) {
        // Output slots follow the inputs, starting at input count + 1, all as LONGVARCHAR;
        // processOutputs relies on this layout.
        call.registerOutParameter(outIdx ++, Types.LONGVARCHAR);
      }
      // The statement is returned unexecuted, and the caller must execute and close it.
      return call;
    } catch(SQLException se) {
      Trace.logError("LifeJDBC",se.getMessage(),se);
      // On failure the statement is closed here, since the caller never receives it.
      if (call != null) {
        try {
          call.close();
        } catch (SQLException ex) {
          Trace.logWarning("LifeJDBC", "JDBC对象关闭异常",ex);
        }
      }
      throw new TranFailException(se);
    }
  }

  /**
   * 功能: 实现存储过程的调用
   * @param procedureDef com::ynet::gene::jdbc::procedure::JDBCProcedureDefine 存储过程的定义
   * @param context com::ynet::gene::core::Context 上下文
   * @param connection java.sql::Connection 数据库连接
   * @return java::lang::String 存储过程执行后的返回结果
   * @exception com.aldarex.life.exception::TranFailException 异常
   */
  public static String executeProcedure(JDBCProcedureDefine procedureDef, com.aldarex.gene.core.Context context, Connection connection) 
    throws TranFailException
	{
		CallableStatement statement = null;
		try {
			/*
			 * 解析JDBCProcedure的输入参数
			 */
			String procedureName = procedureDef.getProcedureName();
			List inParams = procedureDef.getInParams();
			
			List inputValues = new ArrayList();
			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append("Procedure["+procedureName+"]'s input paramaters: \n");
			for (int i = 0; i < inParams.size(); i++) {
				String inName = ((SQLParameter)inParams.get(i)).dataName;
				// Each context value is cast to String to match what callProc binds.
				String inValue = (String)context.get(inName);
				inputValues.add(inValue);
				logBuffer.append(inName+ " = "+ inValue +"\n");
			}
      Trace.logDebug("LifeJDBC",logBuffer.toString());
			/*
			 * 获取JDBCProcedure的参数、结果集定义，并调用存储过程
			 */
			List results = procedureDef.getOutParams();
			// Result sets are consumed before output parameters are read, the order JDBC expects
			// for callable statements.
			statement = callProc(connection, procedureName, inputValues, results.size());

			/*
			 * 处理结果集
			 */
			processResultSets(context, statement, procedureDef.getResultSets());
			
			/*
			 * 获取返回变量值
			 */
			String retCode =
				processOutputs(
					context,
					statement,
					procedureDef.getOutParams(),
					inParams.size() + 1);
					
			// No catch here, so a TranFailException from the helpers propagates after finally
			// closes the statement.
			return retCode;
		} finally {
			try {
				// Errors from close are only logged, so they do not hide the result or the
				// original exception.
				if (statement != null)
					statement.close();
			}
			catch (Exception ex) {
        Trace.logWarning("LifeJDBC", "JDBC对象关闭异常",ex);
			}
		}
	}
  
  /**
   * 实现存储过程输出参数的处理
   * @param context com::ynet::gene::core::Context 上下文
   * @param statement java::sql::CallableStatement 数据库操作对象
   * @param outParams java::util::List 存过出参定义
   * @param outBeginPos int 输出参数位置
   * @return java::lang::String 存储过程执行后的返回结果
   * @exception com.aldarex.life.exception::TranFailException 异常
   */    
	private static String processOutputs(com.aldarex.gene.core.Context context, CallableStatement statement, List outParams, int outBeginPos) 
    throws TranFailException
	{
		StringBuffer logBuffer = new StringBuffer();
		try {
      logBuffer.append("Procedure's Output paramaters: \n");
			// The first output is read as a String return code and stored under its name; at least
			// one output definition is required.
			String retCode = statement.getString(outBeginPos);            
			String paramName = ((SQLParameter)outParams.get(0)).dataName;
			logBuffer.append(paramName+ " = "+ retCode +"\n");
			context.setDataValue(paramName, retCode); //返回码
			for (int i = 1; i < outParams.size(); i++) {
				paramName = ((SQLParameter)outParams.get(i)).dataName;
				// Later outputs keep the driver's object type, read at outBeginPos + i to match
				// callProc's layout.
				Object value = statement.getObject(outBeginPos + i);
				logBuffer.append(paramName+ " = "+ value +"\n");
        context.setDataValue(paramName, value);
			}
			return retCode;
		}
		catch (SQLException se) {
      Trace.logError("LifeJDBC",se.getMessage(),se);
			throw new TranFailException(se);
		}
		catch (ObjectNotFoundException onfe) {
		  Trace.logError("LifeJDBC",onfe.getMessage(),onfe);
		  throw new TranFailException(onfe);
		}
		catch(InvalidArgumentException iae) {
		  Trace.logError("LifeJDBC",iae.getMessage(),iae);
		  throw new TranFailException(iae);
		}
		finally {
      // Logged in finally so values read before a failure still appear.
      Trace.logDebug("LifeJDBC",logBuffer.toString());
		}
	}
    
  /**
   * 实现JDBCProcedure结果集的处理
   * @param context com::ynet::gene::core::Context 上下文
   * @param statement java::sql::CallableStatement 数据库操作对象
   * @param resultSets java::util::List JDBCProcedureDefine中resultSets定义（ResultSetDefine）
   * @exception com.aldarex.life.exception::TranFailException 异常
   */    
	private static void processResultSets(com.aldarex.gene.core.Context context, CallableStatement statement, List resultSets) 
    throws TranFailException
	{
		IndexedCollection iColl;
		KeyedCollection kColl;
		StringBuffer logBuffer = new StringBuffer();		
    java.sql.ResultSet resultSet = null;
		
		try {
			// With no result set definitions the call is only executed; otherwise executeQuery
			// expects a result set first.
			if (resultSets.size() == 0) {
				statement.execute();
			}
			else {
				resultSet = statement.executeQuery();
                                    
				int i = 0;                          
				while (resultSet != null) {
					// The i-th result set pairs with the i-th definition, so definitions must
					// cover every result set returned.
					ResultSetDefine resultSetDefine = (ResultSetDefine) resultSets.get(i++);
  				logBuffer.append("Procedure's ResultSets["+i+"]:\n");
					
					String iCollName = resultSetDefine.getICollName();
					boolean isAppend = resultSetDefine.getIsAppend();
					List resultSetParams = resultSetDefine.getParameters();
	  				
	  				iColl = (IndexedCollection) context.get(iCollName);
	  				kColl = (KeyedCollection)iColl.getDataElement();
	  				// Without append the collection is cleared, so every row below becomes a new
	  				// element.
	  				if (!isAppend) iColl.removeAll();
	  				
					int idx = 0;                          
					while(resultSet.next()) {
					 // 如果元组集合为非"isAppend",则以第一个元素做模版，否则以新的元素做模版
	  				  if (isAppend || idx >= iColl.size() ) {
	  				    // A new element clones the current kColl: the template for the first row
	  				    // and the previous row's element after that. Every mapped column is
	  				    // overwritten, so three rows with append off end as three elements holding
	  				    // only their own values.
	  				    kColl = (KeyedCollection)kColl.clone();
						    iColl.addDataElement(kColl);
	  				  } else {
	  				    kColl = (KeyedCollection)iColl.getElementAt(idx);
	  				  }
						
							/*
							 * 将每一个数据项值赋到数据元素中
							 */
	            for (int j = 1; j <= resultSetParams.size(); j++) {
							// Columns map to parameters by position, column j filling the j-th
							// name; strings are trimmed and nulls kept.
							String dataName = ((SQLParameter)resultSetParams.get(j-1)).dataName;
							String value = resultSet.getString(j);  
              if (value != null)  {                      
                value = value.trim();
              }		
	            kColl.put(dataName, value);
	          }
	          idx ++;
					}
					logBuffer.append(iColl.toString()+"\n");
					
					resultSet.close();
					// getMoreResults is false for an update count as well as for no more results,
					// so the loop stops at the first non-result-set.
					if (statement.getMoreResults()) {
						resultSet = statement.getResultSet();
					}
					else {
						break;
					}
					
				}
			}
			
		}
		catch (SQLException se) {
      Trace.logError("LifeJDBC",se.getMessage(),se);
			throw new TranFailException(se);
		} finally {
		  try {
		    // Closing again is harmless because closing a closed ResultSet does nothing; the debug
		    // log is written only when a result set was opened.
		    if (resultSet != null) {
          Trace.logDebug("LifeJDBC",logBuffer.toString());
		      resultSet.close();
		    }
		  } catch (Exception ex) {
		    Trace.logWarning("LifeJDBC", "JDBC对象关闭异常",ex);
		  }
		}
	}    

  /**
   * 获取序列号
   * @param connection java.sql::Connection 数据库连接
   * @param sequenceName java::lang::String 序列名
   * @return java::lang::String 序列号
   * @throws TranFailException
   */    
  public static String getSequenceNo(Connection connection, String sequenceName) 
    throws TranFailException
  {
    String procName = "FUNC_GET_SEQUENCE";
    ArrayList inputArray = new ArrayList();
    inputArray.add(sequenceName);
    CallableStatement statement = null;
    try
    {
      // One input, the sequence name, and one output, so the value sits at index 2 and is read
      // right after execute.
      statement = callProc(connection,procName,inputArray,1);
      statement.execute();
      return statement.getString(2);
    }
    catch (SQLException ex)
    {
      Trace.logError("LifeJDBC", "序列号["+sequenceName+"]获取失败",ex);
      // Wrapped with a fixed error code and a message naming the sequence.
      throw new TranFailException("EBLN0000", "序列号["+sequenceName+"]获取失败", ex);
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        Trace.logWarning("LifeJDBC", "JDBC对象关闭异常",ex);
      }
    }
  }  
  
}
