/*
 * Drives a remote host over SSH through a dotnet helper tool, and detectOs must run before the
 * other operations. detectOs identifies the OS with uname and ver, then probes candidate dotnet
 * executables and stores, per CPU architecture, the first install supporting a runtime between 10
 * and 5. deploy uploads native binaries for the OS's platforms and one tool library per distinct
 * framework version under .ynp/<version>. listVms and attach send a JSON command on stdin to the
 * tool through invokeAgent and parse a Response holding either a result or an error. The
 * dotnetInstalls map is the state that detectOs fills and the other methods read.
 */
package com.alvero.v.ssh;

import com.google.gson.reflect.TypeToken;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.attach.VmInfoList;
import com.alvero.clr.protocol.AgentAddress;
import com.alvero.clr.protocol.AttachRequest;
import com.alvero.clr.protocol.ClrCommands;
import com.alvero.clr.protocol.EmptyRequest;
import com.alvero.clr.protocol.HostException;
import com.alvero.clr.protocol.Response;
import com.alvero.clr.protocol.Result;
import com.alvero.clr.protocol.VmInfosResult;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.agentpath.PlatformId;
import com.alvero.connection.AttachResult;
import com.alvero.sftp.SftpClient;
import com.alvero.sftp.SftpClient.LocalFileNode;
import com.alvero.support.CpuArch;
import com.alvero.support.JsonConfig;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;
import lombok.SneakyThrows;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DotnetSshController extends SshController {

    /**
     * Holds at most one install per architecture; the first qualifying candidate wins, and the map
     * stays empty until detectOs succeeds.
     */
    @NotNull
    private final HashMap<CpuArch, DotnetInstall> dotnetInstalls = new HashMap<>();

    DotnetSshController(@NotNull SshConfig config) {
        super(config);
    }

    /**
     * <p>Detects the host OS and the dotnet installations usable on it.</p>
     *
     * @throws SshException if the OS is unsupported or no suitable dotnet installation is found
     */
    @Override
    @SneakyThrows
    public void detectOs() {
        ExecResult unameResult = exec("uname");
        // A failed uname, as on Windows, yields an empty string, so the Linux and Darwin checks
        // fall through to the ver output.
        String unameOut = unameResult.exitCode == 0 ? unameResult.stdout.trim() : "";

        ExecResult verResult = exec("ver");
        String verOut = verResult.exitCode == 0 ? verResult.stdout.trim() : "";

        HostOs detected = HostOs.UNKNOWN;
        if (unameOut.contains("Linux")) {
            ExecResult archResult = exec("uname -m");
            final String arch = archResult.exitCode == 0 ? archResult.stdout.trim() : "";
            // The arm checks come first: "aarch64" gives LINUX_ARM and "x86_64" matches "86" for
            // LINUX_X86, while any other value leaves UNKNOWN and the OS check below throws.
            if (arch.contains("arm") || arch.contains("aarch64")) {
                detected = HostOs.LINUX_ARM;
            } else if (arch.contains("86")) {
                detected = HostOs.LINUX_X86;
            } else {
                Logger2.info("SSH controller: Linux: unexpected 'uname -m':\n" + archResult.describe());
            }
        } else if (unameOut.contains("Darwin")) {
            detected = HostOs.MAC_OS;
        } else if (verOut.startsWith("Microsoft Windows")) {
            detected = HostOs.WINDOWS;
        }

        final PathSettings pathSettings = config.getHostOptions();

        if (detected == HostOs.UNKNOWN) {
            Logger2.info("SSH controller: unsupported OS:\n uname: " + unameResult.describe() +
                "\n ver: " + verResult.describe());
            throw new SshException(config, "Unsupported OS");
        }
        // os is set only after the UNKNOWN check, so a failed detection leaves the field as it
        // was.
        this.os = detected;

        // List order is priority: custom path, default path, "dotnet" from the PATH, then fixed
        // locations. Because an architecture already present is skipped, earlier candidates win.
        ArrayList<String> candidates = new ArrayList<>();
        if (!pathSettings.customPath.isEmpty()) {
            candidates.add(pathSettings.customPath);
        }
        if (!pathSettings.defaultPath.isEmpty()) {
            candidates.add(pathSettings.defaultPath);
        }
        candidates.add("dotnet");
        if (detected == HostOs.WINDOWS) {
            candidates.add("C:\\Program Files\\dotnet\\dotnet.exe");
            candidates.add("C:\\Program Files (x86)\\dotnet\\dotnet.exe");
        } else {
            candidates.add("/usr/share/dotnet/dotnet");
            candidates.add("/usr/local/share/dotnet/dotnet");
            candidates.add("/usr/local/share/dotnet/x64/dotnet/dotnet");
        }
        for (String candidate : candidates) {
            final DotnetInfo dotnetInfo = probeDotnet(candidate);
            if (dotnetInfo == null) {
                continue;
            }
            final CpuArch arch = dotnetInfo.getArch();
            // With && binding tighter than ||, a candidate is skipped if its architecture is
            // already stored or is not X86_64, ARM_64, or X86_32 on Windows.
            if (dotnetInstalls.containsKey(arch)
                || arch != CpuArch.X86_64
                && arch != CpuArch.ARM_64
                && !(arch == CpuArch.X86_32 && detected == HostOs.WINDOWS)
            ) {
                continue;
            }
            // Picks the highest supported major; an install supporting 6 and 8 is stored as
            // net8.0. If none of 10 to 5 is supported, nothing is stored and later candidates can
            // still fill this architecture.
            for (int version = 10; version >= 5; version--) {
                if (dotnetInfo.supportsRuntime(version)) {
                    dotnetInstalls.put(arch, new DotnetInstall(candidate, version));
                    break;
                }
            }
        }
        // Thrown after os has already been set, so os can hold a value while the map is empty.
        if (dotnetInstalls.isEmpty()) {
            throw new SshException(config, "No suitable dotnet installation found");
        }
    }

    @Nullable
    private DotnetInfo probeDotnet(@NotNull String pathToBinary) {
        // The path is escaped because it may contain spaces, as in "Program Files"; a non-zero
        // exit gives null and the candidate is skipped.
        ExecResult result = exec(Strings.escape(pathToBinary) + " --info");
        return result.exitCode == 0 ? DotnetInfo.parse(result.output()) : null;
    }

    @NotNull
    private static PlatformId[] runtimesFor(@NotNull HostOs os) {
        switch (os) {
            case WINDOWS: return new PlatformId[] {
                PlatformId.WINDOWS_ARM_64, PlatformId.WINDOWS_X86_64, PlatformId.WINDOWS_X86_32
            };
            case LINUX_X86: return new PlatformId[] {
                PlatformId.LINUX_X86_64, PlatformId.LINUX_MUSL_X86_64
            };
            case LINUX_ARM: return new PlatformId[] {
                PlatformId.LINUX_ARM_64, PlatformId.LINUX_MUSL_ARM_64
            };
            case MAC_OS: return new PlatformId[] {
                PlatformId.MAC
            };
        }
        throw new AssertionError();
    }

    @Override
    public void deploy() {
        Preconditions2.requireNonNull(os);
        // The local tree mirrors the remote layout .ynp/<version>/bin/<platform> and
        // .ynp/<version>/lib/AlveRoTools/<framework>. invokeAgent builds the DLL path from this
        // same layout, so the two must change together.
        LocalFileNode localResources = new LocalFileNode(".ynp");
        LocalFileNode versionResources = localResources.child(getVersion());
        LocalFileNode localBinaries = versionResources.child("bin");
        for (PlatformId platform : runtimesFor(os)) {
            localBinaries.child(platform.dirName()).addFiles(CommandBuilder.forBinary(platform.resourceName()));
        }
        LocalFileNode localLibrary = versionResources.child("lib").child("AlveRoTools");
        // distinct uploads each framework only once; with x64 and arm64 both on net8.0, net8.0 is
        // added a single time.
        dotnetInstalls.values().stream()
            .map(install -> install.getFrameworkVersion())
            .distinct()
            .forEach(name -> {
                String path = CommandBuilder.normalizePath(
                    Path.of("AlveRoTools", name).toString()
                );
                localLibrary.child(name).addDirectory(new File(path));
            })
        ;

        // deploy resources
        try (SftpClient client = new SftpClient(getSession())) {
            client.upload(localResources);
        }
    }

    @Override
    @NotNull
    public VmInfoList listVms() {
        ClrCommands commands = new ClrCommands();
        commands.getVmInfos = new EmptyRequest();

        HashMap<Integer, ProcessInfo2> processesMap = new HashMap<>();
        ArrayList<String> errors = new ArrayList<>();

        // Every install is queried and the results are merged, because installs for different
        // architectures may report the same process.
        for (Map.Entry<CpuArch, DotnetInstall> entry : dotnetInstalls.entrySet()) {
            try {
                VmInfosResult vmInfos = invokeAgent(entry.getValue(), commands, VmInfosResult.class);
                for (ProcessInfo2 process : vmInfos.vmInfos) {
                    ProcessInfo2 previous = processesMap.put(process.pid, process);
                    // On equal lengths the newer entry stays, since put has already replaced it; a
                    // previous "MyApp" beats a new "App" and is restored.
                    if (previous != null && previous.getAppName().length() > process.getAppName().length() ) {
                        processesMap.put(process.pid, previous); // keep the entry with the longer app name
                    }
                }
            } catch (HostException e) {
                // A failing install does not abort the listing; its message is recorded with the
                // architecture as a prefix.
                errors.add(entry.getKey() + ": " + e.getMessage());
            }
        }
        return new VmInfoList(List.copyOf(processesMap.values()), errors);
    }

    @Override
    @NotNull
    public AttachResult attach(int pid, @Nullable String agentOptions) {
        ClrCommands commands = new ClrCommands();
        commands.attachToVm = new AttachRequest(pid, Strings.nullToEmpty(agentOptions));

        DotnetAttachResult result = new DotnetAttachResult();
        // Installs are tried in HashMap order until the first success; messages from earlier
        // failures stay in errorLog even when a later install succeeds.
        for (Map.Entry<CpuArch, DotnetInstall> entry : dotnetInstalls.entrySet()) {
            try {
                result.attachment = invokeAgent(entry.getValue(), commands, AgentAddress.class);
                break;
            } catch (HostException e) {
                result.errorLog.append(entry.getKey()).append(": cannot attach: ")
                    .append(e.getMessage()).append("\n");
            }
        }
        return result;
    }

    @NotNull
    @SneakyThrows
    private <T extends Result> T invokeAgent(
        @NotNull DotnetInstall install, @NotNull ClrCommands commands, @NotNull Class<T> resultCls
    ) {
        // With a net8.0 install this runs "<exe>
        // .ynp/<version>/lib/AlveRoTools/net8.0/AlveRoTools.dll -host-server". The DLL path is
        // relative, so it relies on the remote working directory being where deploy uploaded.
        String command = Strings.escape(install.exePath) + " .ynp/" + getVersion() + "/lib/AlveRoTools/"
            + install.getFrameworkVersion() + "/AlveRoTools.dll" + " -host-server";

        String stdin = JsonConfig.COMPACT_GSON.toJson(commands);
        ExecResult result = this.exec(command, stdin);
        Invocation<T> invocation = new Invocation<>(command, stdin, result);

        // A non-zero exit is logged and raised as SshException rather than HostException, so it is
        // not recorded per architecture by listVms or attach.
        if (result.exitCode != 0) {
            Logger2.info("SSH controller: " + invocation);
            throw new SshException(this.config, "Internal Error");
        }
        Response<T> response;
        try {
            // Because generics are erased, the parameterized Response<T> type is built at runtime
            // so Gson can deserialize the nested result.
            Type type = TypeToken.getParameterized(Response.class, resultCls).getType();
            response = JsonConfig.COMPACT_GSON.fromJson(result.stdout, type);
        } catch (Throwable e) {
            Logger2.info("SSH controller: " + invocation);
            throw new SshException(config, "Internal Error", e);
        }
        // An error reported by the tool becomes a HostException, which listVms and attach catch
        // and record per architecture.
        if (response.error != null) {
            throw new HostException(response.error);
        }
        // When no error is reported, a result is required; a missing one fails here instead of
        // returning null.
        return Preconditions2.requireNonNull(response.result);
    }

    private static class DotnetInstall {
        @NotNull
        final String exePath;
        @NotNull
        final String frameworkVersion;

        public DotnetInstall(@NotNull String exePath, int major) {
            this.exePath = exePath;
            // Major 8 gives "net8.0", which is the folder name deploy uploads and invokeAgent
            // points to.
            frameworkVersion = "net" + major + ".0";
        }

        @NotNull
        public String getFrameworkVersion() {
            return frameworkVersion;
        }
    }

    private static class DotnetAttachResult extends AttachResult {
        /**
         * Stays null until an invocation succeeds; isFailed is defined by that null.
         */
        @Nullable
        AgentAddress attachment;
        @NotNull
        final StringBuilder errorLog = new StringBuilder();

        @Override
        public int getPort() {
            // Port and address are only valid on success; requireNonNull is applied to attachment
            // when the attach failed.
            return Preconditions2.requireNonNull(attachment).getPort();
        }

        @Override
        @Nullable
        public String getIpAddress() {
            return Preconditions2.requireNonNull(attachment).getIpAddress();
        }

        @Override
        public boolean isFailed() {
            return this.attachment == null;
        }

        @Override
        @NotNull
        public String getErrorMessage() {
            // The message may only be read after a failure; it holds one line per architecture
            // that could not attach.
            Preconditions2.requireTrue(isFailed());
            return errorLog.toString();
        }
    }
}
