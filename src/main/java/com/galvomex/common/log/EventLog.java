/*
 * Appends timestamped, typed entries to log files under a shared root directory, creating any
 * missing folders and files first. Callers take the shared instance from getInstance and call
 * either writeEntry overload. Each overload resolves a File, creates what is missing and hands off
 * to write, which appends one entry. Once a file reaches the size limit, write renames it to a
 * backup named with the backup time. The root path is static and shared by every caller, the size
 * limit belongs to the instance, and exceptions are printed rather than rethrown.
 */
package com.galvomex.common.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <P>
 * 〈EventLog of Phone〉
 * </p>
 * 
 * @note：单例模式写法EventLog.getInstance()生成该类的实例，调用实例的writeEntry进行日志写操作
 *            1、在默认根目录下自动创建日志目录 2、在根目录下根据各模块创建各模块的目录
 *            3、在每个模块的目录下根据各模块的日志文件名创建日志文件
 * 
 */
public class EventLog
{
    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    static EventLog eventLogObj = null;

    /**
     * 默认写日志的根目录
     */
    private static String mRootPath = "/mnt/sdcard/ExampleCo/log/";

    /**
     * 日志文件最大长度，默认为1MB
     */
    private long mLogFileMaxLength = 1024 * 1024;

    /**
     * Per-instance formatter that getLogTime uses for the bracketed time at the start of each
     * entry.
     */
    SimpleDateFormat DF_LogTime = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss,SSS]"); // 日志条目时间

    /**
     * 获取EventLog实体的静态方法
     * 
     * @note：使用次方法可以获取一个EventLog实例
     * 
     * @return
     */
    public static EventLog getInstance()
    {
        if (eventLogObj == null)
        {
            eventLogObj = new EventLog();
        }
        return eventLogObj;
    }

    public void writeEntry(String floder, String fileName, String msg, EventLogType eventLogType)
    {
        try
        {
            String path = mRootPath + "/" + floder;
            File file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
            path = file.getPath();
            // The module name becomes a ".log" file inside the module folder, so folder "net" with
            // name "http" writes to root/net/http.log.
            file = new File(path + "/" + fileName + ".log");
            if (!file.exists())
            {
                file.createNewFile();
            }
            write(file, msg, eventLogType);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 写入日志文件的条目
     * 
     * @note：使用此函数进行日志写操作
     * 
     * @param logFilePath
     *            日志文件的路径
     * @param msg
     *            写入日志的内容
     * @param eventLogType
     *            日志类型
     */
    public void writeEntry(String logFilePath, String msg, EventLogType eventLogType)
    {
        try
        {
            File file = new File(logFilePath);

            if (null != file)
            {
                // A bare name such as "a.log" has no parent, so the null check skips directory
                // creation and the file resolves against the working directory.
                File fileFather = file.getParentFile();

                // 判断日志文件是否存在，如果不存在则创建新的
                if (null != fileFather && !file.getParentFile().exists())
                {
                    fileFather.mkdirs();
                }

                if (!file.exists())
                {
                    file.createNewFile();
                }

                write(file, msg, eventLogType);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void write(File file, String msg, EventLogType eventLogType)
    {
        try
        {
            // Opening with append set to true keeps earlier entries; no line separator is added,
            // so each msg must carry its own if entries should sit on separate lines.
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try
            {
                file.length();
                bufferedWriter.append(getLogTime() + " " + getEventLogType(eventLogType) + " - " + msg);
                fileWriter.flush();
            }
            finally
            {
                try
                {
                    // Closing the buffered writer pushes its buffered text to the file; the nested
                    // finally still closes the FileWriter if that close throws.
                    bufferedWriter.close();
                }
                finally
                {
                    fileWriter.close();
                }
            }

            // The length is checked only after the writers are closed, so it includes the entry
            // just written; with the default limit, a file reaching 1,048,576 bytes is moved aside
            // and the next write starts a new file.
            if (file.length() >= mLogFileMaxLength) // 判断文件大小是否超过指定上限
            {
                // 备份当前日志文件，并删除当前日志
                backUpLogFile(file);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 备份日志文件
     * 
     * @param logFile
     */
    protected void backUpLog(String logFile)
    {
        // 判断日志文件是否存在
        File fFile = new File(logFile);
        // Unlike the size check in write, this moves the log aside on demand, and only when the
        // path names an existing regular file.
        if (fFile.isFile() && fFile.exists())
        {
            // 备份当前日志文件，并删除当前日志
            backUpLogFile(fFile);

        }
    }

    /**
     * 获取日志类型
     * 
     * @param eventLogType
     * @return
     */
    private String getEventLogType(EventLogType eventLogType)
    {
        return "[" + eventLogType + "]";
    }

    /**
     * 获得日志时间
     * 
     * @return
     */
    private String getLogTime()
    {
        Date nowDate = new Date();
        return DF_LogTime.format(nowDate.getTime());
    }

    /**
     * 返回获取日志备份时的备份时间
     * 
     * @return
     */
    private String getBackupLogTimeString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowDate = new Date();
        return sdf.format(nowDate.getTime());
    }

    /**
     * 备份当前日志文件，并删除当前日志
     * 
     * @param file
     */
    private void backUpLogFile(File file)
    {
        // Every ".log" in the name becomes "_", and the 14-digit backup time plus ".log.bak" is
        // appended, so http.log becomes http_ followed by that time and ".log.bak".
        String bakFilename = file.getParent() + "/" + file.getName().replace(".log", "_") + getBackupLogTimeString()
                + ".log.bak";
        // After a successful rename the original path no longer exists; if the rename fails,
        // delete removes the log and its content is not kept.
        file.renameTo(new File(bakFilename));
        file.delete();
    }

    public long getLogFileMaxLength()
    {
        return mLogFileMaxLength;
    }

    /**
     * Not validated, so zero or a negative value moves the file aside after every write.
     */
    public void setLogFileMaxLength(long logFileMaxLength)
    {
        this.mLogFileMaxLength = logFileMaxLength;
    }

    public static String getRootPath()
    {
        return mRootPath;
    }

    public static void setRootPath(String rootPath)
    {
        // Null or empty input leaves the root unchanged; otherwise a trailing slash is ensured, so
        // "/data/logs" becomes "/data/logs/".
        if (rootPath != null && !rootPath.equals(""))
        {
            if (rootPath.lastIndexOf("/") != rootPath.length() - 1)
            {
                mRootPath = rootPath + "/";
            }
            else
            {
                mRootPath = rootPath;
            }
        }
    }
}
