/*
 * Operations a log saver offers for writing and merging log files by path.
 */
package com.calsalio.log.save;

public interface ISave {
    public  void write(String content,String path);
    public  void append2(String content,String path);
    public  void writeMerged(String prefix ,String suffix ,String fromPath ,String toPath);
}
