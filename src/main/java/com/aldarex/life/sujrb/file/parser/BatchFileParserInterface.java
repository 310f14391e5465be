/*
 * Contract for batch file handlers: parseFromFile turns a file into a BatchFileSummary, and
 * writeToFile writes a summary to a path.
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.file.BatchFileSummary;

public abstract interface BatchFileParserInterface
{
  public abstract BatchFileSummary parseFromFile(String filePathName)
    throws TranFailException;
  
  public abstract void writeToFile(BatchFileSummary salary, String filePathName, String encoding)
    throws TranFailException;
}
