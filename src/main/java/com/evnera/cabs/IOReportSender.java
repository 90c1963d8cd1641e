/*
 * Turns an ACRA crash report into plain text and appends it to a time-stamped log file on the
 * device. send builds the text with getError, which writes ten fixed report fields one per line
 * through appendField, then hands it to saveFile, which makes sure the log folder exists before
 * writing. The folder is the home data directory from SystemFileManager plus log, so it sits
 * inside the database folder there.
 */
package com.evnera.cabs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class IOReportSender implements ReportSender {
    /**
     * Names each file by the second it is saved, with kk giving hours 1 to 24; two reports saved
     * in the same second get the same name, and the second one is appended to the first file.
     */
    SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");

    @Override
    public void send(CrashReportData errorContent) throws ReportSenderException {
        String msg = getError(errorContent);
        saveFile(msg);
    }

    private String getError(CrashReportData reportData) {
        StringBuffer error = new StringBuffer();
        appendField(reportData, ReportField.ANDROID_VERSION, error);
        appendField(reportData, ReportField.APP_VERSION_CODE, error);
        appendField(reportData, ReportField.APP_VERSION_NAME, error);
        appendField(reportData, ReportField.DEVICE_ID, error);
        appendField(reportData, ReportField.PHONE_MODEL, error);
        appendField(reportData, ReportField.BRAND, error);
        appendField(reportData, ReportField.PRODUCT, error);
        appendField(reportData, ReportField.STACK_TRACE, error);
        appendField(reportData, ReportField.USER_CRASH_DATE, error);
        appendField(reportData, ReportField.PACKAGE_NAME, error);
        return error.toString();
    }

    /**
     * Each field becomes one line NAME:value; if getProperty returns null, StringBuffer writes the
     * text null in its place.
     */
    private void appendField(final CrashReportData reportData, ReportField field, StringBuffer strBuff) {
        strBuff.append(field.name());
        strBuff.append(":");
        strBuff.append(reportData.getProperty(field));
        strBuff.append("\n");
    }

    private void saveFile(String errinfo) {
        File file;
        String logdir = SystemRuntime.getInstance.getFileManager().getAppHomeDataDir() + File.separator + "log";
        boolean mkSuccess = true;
        file = new File(logdir);
        if (!file.exists() || !file.isDirectory()) {
            // mkdirs is tried a second time before giving up; if the folder still cannot be made,
            // the process is killed and the report is not written.
            mkSuccess = file.mkdirs();
            if (!mkSuccess) {
                mkSuccess = file.mkdirs();
            }
            if (!mkSuccess) {
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;
        try {
            fileWriter = new FileWriter(logdir + "/Crash_" + formate.format(new Date()) + ".log", true);
            bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(errinfo);
            bufWriter.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.flush();
                    bufWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

}
