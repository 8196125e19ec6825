/*
 * Reads, edits and writes an INI-style settings file at a given path. The constructor snapshots
 * the process environment, makes sure the file exists (asking Utilities to write defaults when it
 * does not) and parses it into sections of properties. Both sections and properties live in
 * insertion-ordered maps keyed by upper-cased names, so lookups ignore case. Getters resolve a
 * section, then a property, and substitute one %NAME% environment reference in the value; setters
 * create a missing section or property, or overwrite an existing value. Nothing reaches disk until
 * save is called, which rewrites the whole file from the in-memory maps.
 */
package com.welrovan.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class INIFile {
    /**
     * Keyed by upper-cased section name; the LinkedHashMap keeps file order, so save writes
     * sections back in the order they were read or added.
     */
    private final LinkedHashMap<String, INISection> mHMapSections;
    /**
     * Snapshot of environment variables taken once at construction; later changes to the
     * environment are not seen by getPropValue.
     */
    private final Properties mPropEnv;
    private final String mStrFile;
    private final Context mContext;

    /**
     * One name/value pair with the comment lines that preceded it; the owning section holds the
     * upper-cased key, while mStrName keeps the original casing for writing.
     */
    public class INIProperty {
        private final String mStrComments;
        private final String mStrName;
        private String mStrValue;

        INIProperty(String strName, String strValue, String strComments) {
            this.mStrName = strName;
            this.mStrValue = strValue;
            this.mStrComments = strComments;
        }

        // Replaces the first %NAME% reference with the matching environment variable
        String getPropValue() {
            String strValue = this.mStrValue;
            int iPos = strValue.indexOf("%");
            if (iPos >= 0) {
                int iPosEnd = strValue.indexOf("%", iPos + 1);
                if (iPosEnd >= 0) {
                    // Example: with DIR=/data in the environment, "%DIR%/a.ini" becomes
                    // "/data/a.ini". An unknown name or a lone % leaves the value unchanged, and
                    // only the first pair of % signs is considered.
                    String strProp = strValue.substring(iPos + 1, iPosEnd);
                    String strEnv = INIFile.this.mPropEnv.getProperty(strProp);
                    if (strEnv != null) {
                        strValue = strValue.substring(0, iPos) + strEnv + strValue.substring(iPosEnd + 1);
                    }
                }
            }
            return strValue;
        }

        void setPropValue(String strValue) {
            this.mStrValue = strValue;
        }

        @Override
        public String toString() {
            // Writes the raw stored value, not the substituted one, so %NAME% references survive a
            // save; a comment not starting with # gets one prepended.
            StringBuilder buffer = new StringBuilder(128);
            if (this.mStrComments != null) {
                if (!this.mStrComments.startsWith("#")) {
                    buffer.append("#");
                }
                buffer.append(this.mStrComments);
                buffer.append("\r\n");
            }
            buffer.append(mStrName);
            buffer.append(" = ");
            buffer.append(mStrValue);
            return buffer.toString();
        }
    }

    /**
     * A named group of properties keyed by upper-cased property name; mStrComment holds the
     * comment lines that preceded its header.
     */
    public class INISection {
        private final LinkedHashMap<String, INIProperty> mHMapProps;
        private final String mStrName;
        private String mStrComment;

        INISection(String strName) {
            this.mStrName = strName;
            this.mHMapProps = new LinkedHashMap<>(4);
        }

        INISection(String strName, String strComment) {
            this.mStrName = strName;
            this.mStrComment = strComment;
            this.mHMapProps = new LinkedHashMap<>(4);
        }

        /**
         * Updating an existing property, matched case-insensitively, changes only its value; the
         * original name casing and comment are kept, and the new comment argument is ignored.
         */
        void setProperty(String strName, String strValue, String strComment) {
            INIProperty prop;
            String strKey = strName.toUpperCase();
            if (this.mHMapProps.containsKey(strKey)) {
                prop = this.mHMapProps.get(strKey);
                if (prop != null) {
                    prop.setPropValue(strValue);
                }
            } else {
                prop = new INIProperty(strName, strValue, strComment);
                this.mHMapProps.put(strKey, prop);
            }
        }

        /**
         * Returns null when absent; for example, getProperty("port") finds a property stored as
         * "Port" because both map to the key "PORT".
         */
        INIProperty getProperty(String strName) {
            String strKey = strName.toUpperCase();
            return this.mHMapProps.containsKey(strKey) ? this.mHMapProps.get(strKey) : null;
        }

        @Override
        public String toString() {
            INIProperty prop;
            // Renders the optional comment, the "[name]" header, then one line per property in
            // insertion order, each ended with \r\n.
            StringBuffer buffer = new StringBuffer(128);
            if (this.mStrComment != null) {
                if (!this.mStrComment.startsWith("#")) {
                    buffer.append("#");
                }
                buffer.append(this.mStrComment);
                buffer.append("\r\n");
            }
            buffer.append("[");
            buffer.append(mStrName);
            buffer.append("]\r\n");
            for (Map.Entry<String, INIProperty> me : this.mHMapProps.entrySet()) {
                prop = me.getValue();
                buffer.append(prop.toString());
                buffer.append("\r\n");
            }
            return buffer.toString();
        }
    }

    /**
     * checkFile must run before loadFile: it may create the file with defaults, and loadFile is
     * skipped when no regular file exists, leaving the section map empty.
     */
    public INIFile(Context context, String strFile) {
        this.mPropEnv = getEnvVars();
        this.mHMapSections = new LinkedHashMap<>(4);
        this.mStrFile = strFile;
        this.mContext = context;
        if (checkFile(mStrFile)) {
            loadFile();
        }
    }

    /**
     * Returns "" when the section or property is missing, so callers cannot tell a missing entry
     * from an empty value.
     */
    public String getStringProperty(String strSection, String strProperty) {
        INISection isec;
        String strSectionKey = strSection.toUpperCase();
        if (this.mHMapSections.containsKey(strSectionKey)) {
            isec = this.mHMapSections.get(strSectionKey);
        } else {
            isec = null;
        }
        if (isec != null) {
            INIProperty prop = isec.getProperty(strProperty);
            if (prop != null) {
                return prop.getPropValue();
            }
        }
        return "";
    }

    public Integer getIntegerProperty(String strSection, String strProperty) {
        INISection isec;
        String strSectionKey = strSection.toUpperCase();
        // Integer.MAX_VALUE is the result for a missing section or property, and for a value that
        // Integer.parseInt rejects, such as "abc" or "".
        int iValue = Integer.MAX_VALUE;
        if (this.mHMapSections.containsKey(strSectionKey)) {
            isec = this.mHMapSections.get(strSectionKey);
        } else {
            isec = null;
        }
        if (isec == null) {
            return iValue;
        }
        INIProperty prop = isec.getProperty(strProperty);
        if (prop != null) {
            try {
                String strValue = prop.getPropValue();
                if (strValue != null) {
                    iValue = Integer.parseInt(strValue);
                }
            } catch (NumberFormatException nfe) {
            }
        }
        return iValue;
    }

    public void setStringProperty(String strSection, String strProperty, String strValue, String strComments) {
        INISection isec;
        String strSectionKey = strSection.toUpperCase();
        if (this.mHMapSections.containsKey(strSectionKey)) {
            isec = this.mHMapSections.get(strSectionKey);
        } else {
            isec = null;
        }
        // A new section keeps the caller's spelling as its name but is stored under the
        // upper-cased key, so "net" and "NET" address the same section.
        if (isec == null) {
            isec = new INISection(strSection);
            this.mHMapSections.put(strSectionKey, isec);
        }
        isec.setProperty(strProperty, strValue, strComments);
    }

    public void setIntegerProperty(String strSection, String strProperty, int iValue, String strComments) {
        INISection isec;
        String strSectionKey = strSection.toUpperCase();
        if (this.mHMapSections.containsKey(strSectionKey)) {
            isec = this.mHMapSections.get(strSectionKey);
        } else {
            isec = null;
        }
        if (isec == null) {
            isec = new INISection(strSection);
            this.mHMapSections.put(strSectionKey, isec);
        }
        // The value is stored as its decimal string, e.g. 8080 becomes "8080", which
        // getIntegerProperty parses back.
        isec.setProperty(strProperty, Integer.toString(iValue), strComments);
    }

    public void save() {
        FileWriter f = null;
        try {
            // With no sections, nothing is written and an existing file is left untouched; f is
            // still null here, so closeWriter does nothing.
            if (mHMapSections.isEmpty()) {
                closeWriter(f);
                return;
            }
            File file = new File(this.mStrFile);
            // Output goes to a sibling ".tmp" file first; the rename after the loop moves it into
            // place.
            File temp = new File(this.mStrFile + ".tmp");
            f = new FileWriter(temp);
            // A blank line follows each section.
            for (Map.Entry<String, INISection> me : this.mHMapSections.entrySet()) {
                INISection sec = me.getValue();
                f.write(sec.toString());
                f.write("\r\n");
                sec.toString();
            }
            f.close();
            if (file.exists()) {
                // The old file is replaced only once the new one is written whole. IOExceptions
                // are swallowed, so a failed write leaves the old file as it was.
                file.delete();
            }
            temp.renameTo(file);
        } catch (IOException e) {
            // On IOException the writer is closed and save returns normally, giving the caller no
            // failure signal.
            closeWriter(f);
        } catch (Throwable th) {
            // Any other throwable closes the writer and is rethrown.
            closeWriter(f);
            throw th;
        }
    }

    /**
     * Copies System.getenv into a Properties object. If getenv itself throws SecurityException the
     * result is null, and an exception during the copy returns the variables copied so far.
     */
    private Properties getEnvVars() {
        Properties envVars = null;
        try {
            Map<String, String> vars = System.getenv();
            envVars = new Properties();
            for (String key : vars.keySet()) {
                envVars.setProperty(key, vars.get(key));
            }
        } catch (SecurityException e) {
        } catch (ClassCastException e2) {
        } catch (NullPointerException e3) {
        }
        return envVars;
    }

    /**
     * Opens the path and delegates parsing; a FileNotFoundException clears any sections, and both
     * readers are closed in finally whatever happens.
     */
    private void loadFile() {
        FileReader f = null;
        BufferedReader bf = null;
        try {
            f = new FileReader(this.mStrFile);
            bf = new BufferedReader(f);
            loadFile(bf);
        } catch (FileNotFoundException e) {
            this.mHMapSections.clear();
        } finally {
            closeReader(bf);
            closeReader(f);
        }
    }

    /**
     * Line-based parser. Blank lines are skipped, and lines starting with # accumulate as a
     * pending comment. A line that starts with [ and ends with ] opens a new section, and a line
     * with = after its first character becomes a property of the current section.
     */
    private void loadFile(BufferedReader bf) {
        INISection isec;
        String str = "";
        String strEntry = null;
        String strComment = null;
        INISection scurrent = null;
        // An IOException or NullPointerException anywhere in parsing clears every section read so
        // far, so a partly unreadable file loads as empty.
        try {
            // Reading stops when the reader reports no ready input or readLine returns null.
            while (bf.ready() && str != null) {
                str = bf.readLine();
                if (!StringUtils.isBlank(str)) {
                    String strLine;
                    if (str.startsWith("#")) {
                        if (StringUtils.isEmpty(strComment)) {
                            strComment = str;
                        } else {
                            // Consecutive comment lines are joined with \r\n so they are written
                            // back as separate lines.
                            strComment = strComment + "\r\n" + str;
                        }
                    } else if (str.startsWith("[") && str.endsWith("]")) {
                        // A section is stored only when the next header or the end of input is
                        // reached; a later header with the same name, ignoring case, replaces the
                        // earlier section entirely.
                        if (scurrent != null) {
                            this.mHMapSections.put(strEntry.trim().toUpperCase(), scurrent);
                        }
                        // Example: "[ Net ]" gives the name "Net" and the key "NET". The header
                        // test uses the untrimmed line, so trailing spaces after ] stop it being a
                        // header.
                        strLine = str.substring(1, str.length() - 1);
                        scurrent = new INISection(strLine.trim(), strComment);
                        strEntry = strLine;
                        strComment = null;
                    } else {
                        int iPos = str.indexOf("=");
                        // iPos > 0 rejects lines with no = or that start with =; "Port = 8080"
                        // gives name "Port" and value "8080" after trimming. Lines before the
                        // first header have no section and are ignored, and their pending comment
                        // is kept.
                        if (iPos > 0) {
                            isec = scurrent;
                            if (isec != null) {
                                strLine = str.substring(0, iPos).trim();
                                isec.setProperty(strLine, str.substring(iPos + 1).trim(), strComment);
                                strComment = null;
                            }
                        }
                    }
                }
            }
            // The last section has no following header, so it is stored here.
            isec = scurrent;
            if (isec != null) {
                this.mHMapSections.put(strEntry.trim().toUpperCase(), isec);
            }
        } catch (FileNotFoundException e) {
            this.mHMapSections.clear();
        } catch (IOException e2) {
            this.mHMapSections.clear();
        } catch (NullPointerException e3) {
            this.mHMapSections.clear();
        }
    }

    private void closeReader(Reader fr) {
        if (fr != null) {
            try {
                fr.close();
            } catch (IOException e) {
            }
        }
    }

    private void closeWriter(Writer fw) {
        if (fw != null) {
            try {
                fw.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns true only for an existing regular file. When the path is missing, it calls
     * Utilities.INSTANCE.writeDefaultSettings and then re-checks; any exception yields false.
     */
    private boolean checkFile(String strName) {
        try {
            File file = new File(strName);
            if (!file.exists()) {
                Utilities.INSTANCE.writeDefaultSettings(mContext);
            }
            return file.exists() && file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    private static class StringUtils {
        static boolean isEmpty(String strValue) {
            return strValue == null || strValue.length() == 0;
        }

        /**
         * True for null, empty, or all-whitespace strings such as " \t"; returns false at the
         * first non-whitespace character.
         */
        static boolean isBlank(String strValue) {
            if (strValue != null) {
                int strLen = strValue.length();
                if (strLen != 0) {

                    for (int i = 0; i < strLen; i++) {
                        if (!Character.isWhitespace(strValue.charAt(i))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
    }
}
