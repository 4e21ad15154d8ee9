/*
 * Shared base for server.xml-style integrations. The user selects server.xml, but the JVM option
 * is written to a new file in the same directory whose name is derived from jvm.options. patchFile
 * copies an existing jvm.options with the agent path stripped and trimmed, then adds the option
 * value on its own line. getSuccessMessage names the created file and the rename to jvm.options,
 * and subclasses supply the server type and application name.
 */
package com.alvero.appserver;

import com.alvero.AgentSettings;
import com.alvero.support.FileUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public abstract class ServerXmlIntegration extends ScriptGenerator {
    private static final String SERVER_XML_NAME = "server.xml";
    private static final String JVM_OPTIONS_NAME = "jvm.options";

    public ServerXmlIntegration() {
        super("Servers' server.xml location{l}", "Usually <WLP_USER_DIR>/servers/<SERVER_NAME>/"
                .replace('/', File.separatorChar) + SERVER_XML_NAME);
    }

    @Override
    @NotNull
    public FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(@NotNull File f) {
                return f.isDirectory() || f.getName().equalsIgnoreCase(SERVER_XML_NAME);
            }

            @NotNull
            @Override
            public String getDescription() {
                return "Server configuration file (" + SERVER_XML_NAME + ")";
            }
        };
    }

    @Override
    @NotNull
    public String getSuccessMessage(@NotNull File file) {
        File jvmOptionsDir = file.getParentFile();
        // Building a File and calling getName just yields JVM_OPTIONS_NAME; the directory part has
        // no effect on the result.
        String jvmOptionsFileName = new File(jvmOptionsDir, JVM_OPTIONS_NAME).getName();
        String createdFileName = getYjpFileName(jvmOptionsFileName);
        return "A new file with JVM options is created:\n\n" + jvmOptionsDir.getAbsolutePath() + File.separator
                + createdFileName + "\n\nTo profile the server:\n\n1) [Recommended] Backup original '" + jvmOptionsFileName
                + "' if it exist\n2) Rename '" + createdFileName + "' to '" + jvmOptionsFileName
                + "'\n3) Restart the server to enable changes";
    }

    @Override
    public boolean patchFile(@NotNull File file) {
        File containingDir = file.getParentFile();
        File jvmOptionsFile = new File(containingDir, JVM_OPTIONS_NAME);

        StringBuilder builder = new StringBuilder();

        // if jvm.options exists - copy its content to new file
        if (jvmOptionsFile.exists()) {
            builder.append(AgentOptions.stripAgentPath(FileUtils.readText(jvmOptionsFile)).trim());
        }

        // The separator is added only when copied content remains, so a missing or empty
        // jvm.options gives a file that holds just the option value.
        if (builder.length() != 0) {
            builder.append(AgentSettings.lineSeparator);
        }

        builder.append(getJvmOptionsValue());

        String createdFileName = getYjpFileName(jvmOptionsFile.getName());
        FileUtils.writeText(new File(containingDir, createdFileName), builder.toString());
        // Always reports success; the content of the selected server.xml is never read, only its
        // directory is used.
        return true;
    }
}
