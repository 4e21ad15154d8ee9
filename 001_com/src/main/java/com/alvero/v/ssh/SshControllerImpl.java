/*
 * Identifies the remote OS and a usable Java, uploads the attach tooling, then drives a remote
 * helper process through JSON. detectOs must run first: it sets os and the 32/64-bit Java paths
 * and versions that deploy and invoke require. deploy builds a local file tree under
 * .yjp/<version> for the detected OS and uploads it over SFTP. invoke starts Java with the
 * uploaded yjp-remote-attach.jar, sends a command as JSON on stdin and parses the "out" field of
 * the JSON printed on stdout; listVms and attach are thin wrappers over invoke.
 */
package com.alvero.v.ssh;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvero.Attach;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.attach.AttachHelper;
import com.alvero.attach.VmInfoList;
import com.alvero.ag.log.Logger2;
import com.alvero.support.JsonConfig;
import com.alvero.support.PortHolder;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.JavaVersionChecker;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.agentpath.PlatformId;
import com.alvero.sftp.SftpClient;
import com.alvero.connection.AgentSession;
import com.alvero.connection.AttachRequest;
import com.alvero.connection.AttachResult;
import lombok.SneakyThrows;

import java.io.File;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requireTrue;

public final class SshControllerImpl extends SshController {
    /**
     * Path of a Java that passed every check and its major version; null when this slot found
     * none.
     */
    private @Nullable String java64;
    private int version64;

    private int version32;
    private @Nullable String java32;

    SshControllerImpl(@NotNull SshConfig config) {
        super(config);
    }

    @Override
    @SneakyThrows
    public void detectOs() {
        String uname;
        // Both probes always run, and a non-zero exit turns the output into an empty string. On a
        // Unix host a failing "ver" therefore just leaves ver empty, and the uname checks decide.
        ExecResult unameResult = exec("uname");
        uname = unameResult.exitCode == 0 ? unameResult.stdout.trim() : "";
        ExecResult verResult = exec("ver");
        String ver = verResult.exitCode == 0 ? verResult.stdout.trim() : "";
        HostOs os = HostOs.UNKNOWN;
        if (uname.contains("Linux")) {
            ExecResult result = exec("uname -m");
            String uname_m = result.exitCode == 0 ? result.stdout.trim() : "";
            // "arm" is tested before "86", so each machine string maps to one arch: "aarch64"
            // gives LINUX_ARM, and "x86_64" or "i686" give LINUX_X86.
            if (uname_m.contains("arm") || uname_m.contains("aarch64")) {
                os = HostOs.LINUX_ARM;
            } else if (uname_m.contains("riscv")) {
                os = HostOs.LINUX_RISCV;
            } else if (uname_m.contains("86")) {
                os = HostOs.LINUX_X86;
            } else {
                Logger2.info("SSH controller: Linux: unexpected 'uname -m':\n" + result.describe());
            }
        } else if (uname.contains("Darwin")) {
            os = HostOs.MAC_OS;
        } else if (ver.startsWith("Microsoft Windows")) {
            os = HostOs.WINDOWS;
        }
        PathSettings options = this.config.getHostOptions();
        // UNKNOWN is never stored because the method throws instead, which is why platformsFor
        // treats it as impossible.
        if (os == HostOs.UNKNOWN) {
            Logger2.info("SSH controller: unsupported OS:" + "\n uname: " + unameResult.describe() + "\n ver: " + verResult.describe());
            throw new SshException(config, "Unsupported OS");
        } else {
            this.os = os;
        }

        // Java32
        String new32 = Strings.defaultIfEmpty(options.getJava32Path(), "java");
        String javaVer = probeJava(new32);
        PortHolder javaMajor = new PortHolder();
        // A null version output means the probe failed. Otherwise isUnsupportedVersion fills
        // javaMajor, which feeds both the message and version32.
        String java32Error = javaVer == null ? "Invalid Java Executable" :
                       JavaVersionChecker.isUnsupportedVersion(javaVer, javaMajor) ? "Unsupported Java version: " + javaMajor.getValue() :
                       JavaVersionChecker.isUnsupportedIbmJvm(javaVer) ? "Attach mode is unsupported for this IBM JVM" :
                       null;
        if (java32Error == null) {
            java32 = new32;
            version32 = javaMajor.getValue();
        } else if (!options.getJava32Path().isEmpty()) {
            throw new SshException(config, "Invalid 32-bit Java specified: " + java32Error);
        }
        // Java64
        String new64 = Strings.defaultIfEmpty(options.getJava64Path(), "java");
        // Holds the -version output, or null when the probe failed.
        String error = probeJava(new64);
        PortHolder java64Major = new PortHolder();
        String java64Error = error == null ? "Invalid Java Executable" :
                             JavaVersionChecker.isUnsupportedVersion(error, java64Major) ? "Unsupported Java version: " + java64Major.getValue() :
                             JavaVersionChecker.isUnsupportedIbmJvm(error) ? "Attach mode is unsupported for this IBM JVM" :
                             null;
        if (java64Error == null) {
            java64 = new64;
            version64 = java64Major.getValue();
        } else if (!options.getJava64Path().isEmpty()) {
            throw new SshException(config, "Invalid 64-bit Java specified: " + java64Error);
        }
        // Reached only when both slots stayed empty and neither configured path was set.
        if (java32 == null && java64 == null) {
            throw new SshException(config, "No suitable Java in PATH");
        }
    }

    private @Nullable String probeJava(@NotNull String javaAlias) {
        // The alias is quoted so a path with spaces stays one argument. output() includes stderr,
        // where java -version prints its banner.
        ExecResult execResult = this.exec(Strings.quote(javaAlias) + " -version");
        if (execResult.exitCode == 0) {
            return execResult.output();
        } else {
            return null;
        }
    }

    @Override
    @NotNull
    public VmInfoList listVms() {
        // Sends no request, so params serializes as JSON null.
        return invoke("getVmInfos", null, VmInfoList.class).getResult();
    }

    @NotNull
    public AgentSession attachToVm(int pid, @Nullable String vmFingerprint) {
        Invocation<AgentSession> invocation =
            invoke("attachToVm", new AttachRequest(pid, vmFingerprint, java32, java64), AgentSession.class);
        Logger2.info("SSH controller: attachToVm: " + invocation);
        return invocation.getResult();
    }

    @NotNull
    private static PlatformId[] platformsFor(@NotNull HostOs os) {
        PlatformId[] platformIds;
        switch (os) {
            case MAC_OS:
                platformIds = new PlatformId[] { PlatformId.MAC };
                break;
            case WINDOWS:
                platformIds = new PlatformId[] { PlatformId.WINDOWS_ARM_64, PlatformId.WINDOWS_X86_64, PlatformId.WINDOWS_X86_32 };
                break;
            case LINUX_ARM:
                platformIds = new PlatformId[] { PlatformId.LINUX_ARM_64, PlatformId.LINUX_ARM_32, PlatformId.LINUX_MUSL_ARM_64 };
                break;
            case LINUX_RISCV:
                platformIds = new PlatformId[] { PlatformId.LINUX_RISCV_64 };
                break;
            case LINUX_X86:
                platformIds = new PlatformId[] { PlatformId.LINUX_X86_32, PlatformId.LINUX_X86_64, PlatformId.LINUX_MUSL_X86_64 };
                break;
            default:
                // UNKNOWN lands here, but detectOs never stores it.
                throw new AssertionError();
        }
        return platformIds;
    }

    @Override
    @SneakyThrows
    public void deploy() {
        HostOs os = requireNonNull(this.os);

        // The relative path matches invoke's classpath entry
        // .yjp/<version>/lib/yjp-remote-attach.jar.
        SftpClient.LocalFileNode rootNode = new SftpClient.LocalFileNode(".yjp");
        SftpClient.LocalFileNode versionNode = rootNode.child(getVersion());
        SftpClient.LocalFileNode binNode = versionNode.child("bin");
        // Each candidate platform gets its own bin subdirectory holding the agent binary and, when
        // AttachHelper has one, an attach binary. LINUX_X86, for example, yields three
        // directories.
        for (PlatformId platformId : platformsFor(os)) {
            SftpClient.LocalFileNode platformNode = binNode.child(platformId.getDirName());
            File binary = CommandBuilder.getFile(platformId.getBinaryPath());
            platformNode.addFiles(binary);
            File jattachFile = AttachHelper.getBinary(platformId);
            if (jattachFile != null) {
                platformNode.addFiles(jattachFile);
            }
        }
        SftpClient.LocalFileNode libNode = versionNode.child("lib");
        switch (os) {
            case MAC_OS:
                libNode.addFiles(
                    CommandBuilder.getFile("lib/attach.jar"),
                    CommandBuilder.getFile("lib/attach-macos.jar"),
                    CommandBuilder.getFile("lib/attach-macos-azul.jar"),
                    CommandBuilder.getFile("lib/attach-macos-openj9.jar")
                );
                break;
            case WINDOWS:
                libNode.addFiles(
                    CommandBuilder.getFile("lib/attach.jar"),
                    CommandBuilder.getFile("lib/attach-windows.jar"),
                    CommandBuilder.getFile("lib/attach-windows-openj9.jar")
                );
                break;
            case LINUX_ARM:
            case LINUX_RISCV:
            case LINUX_X86:
                libNode.addFiles(
                    CommandBuilder.getFile("lib/attach.jar"),
                    CommandBuilder.getFile("lib/attach-linux.jar"),
                    CommandBuilder.getFile("lib/attach-linux-openj9.jar")
                );
                break;
            default:
                throw new UnexpectedValueException(os);
        }
        // Added for every OS, since invoke runs the helper from this jar.
        libNode.addFiles(CommandBuilder.getFile("lib/yjp-remote-attach.jar"));

        // try-with-resources closes the SFTP client even if the upload throws.
        try (SftpClient sftpClient = new SftpClient(getSession())) {
            sftpClient.upload(rootNode);
        }
    }

    @NotNull
    @SneakyThrows
    private <T> Invocation<T> invoke(@NotNull String cmd, @Nullable Object request, @NotNull Class<T> resultClass) {
        // These preconditions are set by detectOs, so calling invoke before it fails here.
        requireNonNull(os);
        requireTrue(java32 != null || java64 != null);
        StringBuilder builder = new StringBuilder();
        // 64-bit Java is preferred, and its version picks the flags below. Version 17 adds only
        // --add-exports, while 25 adds all three options.
        String java = java64 != null ? java64 : java32;
        builder.append(Strings.quote(java));
        int javaVersion = java64 != null ? version64 : version32;
        if (javaVersion >= 16) {
            builder.append(" --add-exports=jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED");
        }
        if (javaVersion >= 25) {
            builder.append(" --enable-native-access=ALL-UNNAMED");
            builder.append(" --sun-misc-unsafe-memory-access=allow");
        }
        builder.append(" -cp ");
        builder.append(".yjp/" + getVersion() + "/lib/yjp-remote-attach.jar");
        builder.append(" -Dfile.encoding=UTF-8 -Dyk.logger.stdErrOnly=true ");
        builder.append(Attach.class.getName() + " -host-server");
        String localCliCmd = builder.toString();

        JsonObject content = new JsonObject();
        content.addProperty("cmd", cmd);
        // The request becomes {"cmd": cmd, "params": request} in compact JSON and is written to
        // the helper's stdin.
        content.add("params", JsonConfig.COMPACT_GSON.toJsonTree(request));
        String json = JsonConfig.COMPACT_GSON.toJson(content);
        SshController.ExecResult execResult = exec(localCliCmd, json);
        Invocation<T> invocation = new Invocation<>(localCliCmd, cmd, execResult);
        int exitCode = execResult.exitCode;
        // A non-zero exit fails with a generic message; the details go only to the log, through
        // the Invocation's toString.
        if (exitCode != 0) {
            Logger2.info("SSH controller: " + invocation);
            throw new SshException(config, "Internal Error");
        } else {
            // "ERROR:" in either stream is only logged, and the reply is still parsed.
            if (execResult.output().contains("ERROR:")) {
                Logger2.warn("SSH controller: exit code 0 but there were errors: " + invocation);
            }
            T res;
            try {
                // Only stdout is parsed. A missing "out" field, bad JSON or a null conversion
                // becomes an SshException with the cause attached.
                JsonObject topNode = JsonConfig.COMPACT_GSON.fromJson(execResult.stdout, JsonObject.class);
                JsonElement out = requireNonNull(topNode.get("out"));
                res = requireNonNull(JsonConfig.COMPACT_GSON.fromJson(out, resultClass));
            } catch (Throwable e) {
                Logger2.info("SSH controller: " + invocation);
                throw new SshException(config, "Internal Error", e);
            }
            invocation.setResult(res);
            return invocation;
        }
    }

    @NotNull
    @Override
    public AttachResult attach(int pid, @Nullable String vmFingerprint) {
        // Returns the AgentSession from attachToVm directly as the AttachResult.
        return attachToVm(pid, vmFingerprint);
    }
}
