/*
 * Client for a profiler agent reached over TCP. Most operations build a command object from
 * Communications and pass it to makeRequest, which opens a socket, lets the command write its
 * request and read the reply through thread-local streams, and then closes everything. Any
 * makeRequest issued on the same thread while another command's perform is running reuses that
 * open connection instead of dialing again. The constructor queries the agent at once for VM,
 * session, location and platform data and stores it in final fields. Replies also refresh cached
 * state such as status, triggers, event table descriptions, allocation settings and frozen
 * threads, and status changes and disconnection are reported to registered ControllerListener
 * objects.
 */
package com.alvero.api;

import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.runtime.Packet;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.util.Asserts;
import com.alvero.util.ar;
import com.alvero.util.bd;
import com.alvero.util.bk;
import com.alvero.util.bm;
import com.alvero.util.cf;
import com.alvero.util.cg;
import com.alvero.util.cp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance is bound to a single host and port. The final fields describe the agent session as
 * read at construction and do not change afterwards, while the fields named Cached change only
 * when a reply is read.
 */
public class ControllerImpl {
    /**
     * Age threshold in milliseconds that cacheStatuses passes to getFrozenThreads, so the cached
     * frozen-thread list is always requested with 10000 ms.
     */
    public static final int DEADLOCK_DETECTOR_FRAME_MATURITY_THRESHOLD_MS = 10000;

    /**
     * Notified in registration order by index, with the size taken once before each loop starts.
     */
    private final ArrayList<ControllerListener> myListeners = new ArrayList<ControllerListener>();
    /**
     * Becomes true only at the end of a successful constructor, and setDisconnected turns it false
     * exactly once.
     */
    private boolean myConnected;
    private long myStatusCached;
    /**
     * Starts as an empty string, so getTriggersCached has a non-null value before getTriggers has
     * run.
     */
    private String myTriggersCached = "";
    /**
     * Stays null until cacheStatuses runs, and getFrozenThreadsCached substitutes
     * FrozenThreadInfo.EMPTY while it is null.
     */
    private FrozenThreadInfo[] myFrozenThreadsCached;
    private final String mySessionName;
    private final String mySnapshotNameFormat;
    private final long mySessionId;
    private final long myCapabilities;
    private final int myPid;
    private final int myTelemetryLimit;
    private final String myPossibleSnapshotDir;
    private final String myAgentVersion;
    public final String myPlatform;

    /**
     * Non-null only while a connection opened by makeRequest on this thread is in progress.
     * makeRequest reads it to decide between opening a socket and reusing the open one.
     */
    private final ThreadLocal<DataOutputStream> myOutStream = new ThreadLocal<DataOutputStream>();
    private final ThreadLocal<DataInputStream> myInStream = new ThreadLocal<DataInputStream>();

    /**
     * When set, it replaces myHost:myPort in getActualHostAndPort only; makeRequest still connects
     * to myHost and myPort.
     */
    public String myRemoteHostAndPort;

    public final String myHost;
    protected final int myPort;
    private final String myHostId;
    public Boolean myIsLocalCached;
    /**
     * Set to true by readAndValidateSessionId when a reply carries a different session id.
     */
    public boolean myRestarted;

    int myOomeDumperStatusCached;
    /**
     * Index of the first event table slot not yet described. 32 means no slot has been filled yet,
     * and updateEventTableInfo overwrites it with the value the agent sends.
     */
    int myNextEventTableIndex = 32;
    // event table indexes 32..127
    final String[] myEventTableDescriptions = new String[128 - 32];
    AllocationRecordingSettings myAllocationRecordingSettingsCached;
    private final int myConnectTimeoutMs;
    private final int myReadTimeoutMs;
    /**
     * Run in insertion order and then emptied by executeOnCloseHooks.
     */
    private final ArrayList<Runnable> myOnCloseHooks = new ArrayList<Runnable>();
    public Object myProxy;

    /**
     * Produces the option string that startAllocationRecording parses back. For example, (4096,
     * 10, true) gives "sizeLimit=4096,recordEach=10,sampledStacks", and passing false drops the
     * last option.
     */
    public static String composeAllocationRecordingSettings(int sizeLimit, int countingInterval, boolean stackSampling) {
        return "sizeLimit=" + sizeLimit + ",recordEach=" + countingInterval + (stackSampling ? ",sampledStacks" : "");
    }

    public String getActualHostAndPort() {
        // A non-null myRemoteHostAndPort takes priority; otherwise host and port are joined with a
        // colon, e.g. "localhost:10001".
        String result = myRemoteHostAndPort != null ? myRemoteHostAndPort : myHost + ":" + myPort;
        return result;
    }

    public String getActualHost() {
        return cg.a(getActualHostAndPort(), ':');
    }

    public ControllerImpl(String host, int port) {
        this.myHost = host;

        // The port is checked before any field that makeRequest needs is set, so an out-of-range
        // port fails without attempting a connection.
        if (port < 1 || port > 65535) {
            throw new bm("Port number " + port + " is invalid. It must be in range 1-65535.");
        }
        this.myPort = port;

        // If the property is absent, unparsable (null) or not positive, the connect timeout falls
        // back to 5000 ms.
        Integer value = cg.u(System.getProperty("yk.controller.connect.timeout.ms", ""));
        myConnectTimeoutMs = value == null || value <= 0 ? 5000 : value;

        value = cg.u(System.getProperty("yk.controller.read.timeout.ms", ""));
        // Same rule with a 30000 ms default. Requests that ask for a long timeout use four times
        // this value on a newly opened socket.
        myReadTimeoutMs = value == null || value <= 0 ? 30000 : value;

        // The reply callbacks below hand their values to p1 through p10, which are read back into
        // the final fields once runBatch has returned.
        final bk<String> p1 = new bk<String>();
        final ar p2 = new ar();
        final ar p3 = new ar();
        final bk<String> p4 = new bk<String>();
        final bk<String> p5 = new bk<String>();
        final bk<String> p6 = new bk<String>();
        final bd p7 = new bd();
        final bd p8 = new bd();
        final bk<String> p9 = new bk<String>();
        final bk<String> p10 = new bk<String>();
        // myHost, myPort and both timeouts must already be assigned here, because makeRequest
        // reads them. mySessionId still holds 0 while this batch runs, so readAndValidateSessionId
        // skips its comparison for these replies.
        runBatch(new Runnable() {
            @Override
            public void run() {
                makeRequest(new Communications.GetVmInfoCmd(new Communications.MapReceiver()) {
                    @Override
                    void gotResult(Map<String,String> map0) {
                        p1.a(map0.get(VmInfo.KEY_AGENT_VERSION));
                        // A missing or non-numeric pid or telemetry limit makes Integer.parseInt
                        // throw NumberFormatException. makeRequest catches it and converts it, so
                        // the constructor fails.
                        p2.a(Integer.parseInt(map0.get(VmInfo.KEY_PID)));
                        p3.a(Integer.parseInt(map0.get(VmInfo.KEY_TELEMETRY_LIMIT)));
                    }
                });
                makeRequest(new Communications.GetMetaInfoCmd(new Communications.MetaInfoReceiver()) {
                    @Override
                    protected void gotResult(MetaInfo result) {
                        p4.a(result.mySessionName);
                        p5.a(result.mySnapshotNameFormat);
                        p6.a(result.myHostId);
                        p7.a(result.myCapabilities);
                        p8.a(result.mySessionId);
                    }
                });
                makeRequest(new Communications.GetLocationsCmd(new Communications.LocationsReceiver()) {
                    @Override
                    protected void gotResult(Locations locations) {
                        p9.a(locations.myPossibleSnapshotDir);
                    }
                });
                makeRequest(new Communications.GetPlatformCmd(new Communications.PlatformReceiver()) {
                    @Override
                    protected void gotResult(String platform) {
                        p10.a(platform);
                    }
                });
            }
        });

        // Assigned only after the batch completes. Any value that a callback never supplied is
        // read back from its untouched holder.
        mySessionName = p4.b();
        mySnapshotNameFormat = p5.b();
        myHostId = p6.b();
        myCapabilities = p7.a();
        mySessionId = p8.a();
        myPid = p2.b();
        myTelemetryLimit = p3.b();
        myPossibleSnapshotDir = p9.b();
        myAgentVersion = p1.b();
        myPlatform = p10.b();
        // Reached only when every query in the batch succeeded, because any failure propagates out
        // of the constructor.
        myConnected = true;
    }

    /**
     * Each refresh is a separate makeRequest and opens its own connection unless it runs inside
     * another command on the same thread. getStatus goes first and may notify status listeners.
     */
    public final void cacheStatuses() {
        getStatus();
        updateOomeDumperStatus();
        updateEventTableInfo();
        updateAllocationRecordingSettings();
        getTriggers();
        myFrozenThreadsCached = getFrozenThreads(DEADLOCK_DETECTOR_FRAME_MATURITY_THRESHOLD_MS);
    }

    public final String getPossibleSnapshotDir() {
        return myPossibleSnapshotDir;
    }

    public boolean isConnected() {
        return myConnected;
    }

    /**
     * Repeated calls do nothing, so listeners hear about a disconnection only once.
     */
    public void setDisconnected() {
        if (!myConnected) {
            return;
        }
        myConnected = false;
        fireAgentDisconnected();
    }

    private void fireAgentDisconnected() {
        // The size is captured before the loop, so it runs over the listeners present when
        // notification started.
        for (int i = 0, size = myListeners.size(); i < size; ++i) {
            myListeners.get(i).agentDisconnected(this);
        }
    }

    /**
     * Makes call to agent. If socket is open, it's reused, otherwise it's opened and closed when the call to agent is
     * completed
     *
     * @param communication is used to write request to agent and read response. Method
     *                      {@link Communication#perform(java.io.DataInputStream, java.io.DataOutputStream)} is called
     */
    final void makeRequest(Communication communication) {
        makeRequest(communication, false);
    }

    /**
     * longTimeout matters only when a new socket is opened. On a reused connection, the socket
     * timeout already set by the outer request stays in force.
     */
    private void makeRequest(Communication communication, boolean longTimeout) {
        try {
            DataInputStream inStream = this.myInStream.get();
            DataOutputStream outStream = this.myOutStream.get();

            // Both streams are set and cleared together, so a null in either one means no request
            // is active on this thread.
            if (inStream == null || outStream == null) {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(myHost, myPort), myConnectTimeoutMs);
                // The multiplication is done in long so that a large configured read timeout does
                // not overflow int before it is passed to cp.a together with Integer.MAX_VALUE.
                // With the default value, the long timeout is 120000 ms.
                socket.setSoTimeout(
                        longTimeout ? cp.a((long) myReadTimeoutMs * 4, Integer.MAX_VALUE): myReadTimeoutMs);
                try {
                    outStream = new DataOutputStream(
                            new BufferedOutputStream(
                                    wrapOutputStream(socket.getOutputStream())));
                    // The thread-local is stored before perform runs, so nested makeRequest calls
                    // on this thread see it and reuse the connection.
                    this.myOutStream.set(outStream);
                    try {
                        inStream = new DataInputStream(
                                new BufferedInputStream(
                                        wrapInputStream(socket.getInputStream())));
                        this.myInStream.set(inStream);
                        try {
                            communication.perform(inStream, outStream);
                        } finally {
                            // The thread-locals are cleared before the streams close, so the next
                            // call on this thread opens a fresh socket instead of finding closed
                            // streams.
                            this.myInStream.set(null);
                            inStream.close();
                        }
                    } finally {
                        this.myOutStream.set(null);
                        outStream.close();
                    }
                } finally {
                    // The socket is closed even when building a stream or perform throws, and the
                    // exception then continues to the catch below.
                    socket.close();
                }
            } else {
                // socket is being reused, uh-oh
                communication.perform(inStream, outStream);
            }
        } catch (Throwable e) {
            // Every failure, including runtime errors thrown from reply callbacks, leaves through
            // transformException, so callers see a single exception type.
            throw transformException(e);
        }
    }
    
    /**
     * Identity hook applied to each newly opened socket's stream, including the ones opened during
     * construction. Subclasses can override it to wrap the stream.
     */
    protected InputStream wrapInputStream(InputStream inputStream) {
        return inputStream;
    }

    protected OutputStream wrapOutputStream(OutputStream outputStream) {
        return outputStream;
    }

    /**
     * Unknown host yields a host-only message, and an exception of the returned type is passed
     * through unchanged. A refused or reset connection yields the short message without a cause,
     * and anything else yields the long message with the original attached.
     */
    private bm transformException(Throwable e) {
        if (e instanceof UnknownHostException) {
            return new bm("Cannot connect to host " + myHost);
        } else if (e instanceof bm) {
            return (bm)e;
        } else if (e instanceof IOException) {
            String message = e.getMessage();
            // The message is checked for null first, because an IOException may carry no message;
            // in that case it falls through to the generic message.
            if (message != null && (message.startsWith("Connection refused") || message.startsWith("Connection reset"))) {
                return new bm("There's no application running at " + myHost + " with profiler agent"
                        + " configured to listen on port " + myPort);
            }
        }
        return new bm("There's no application running at " + myHost + " with profiler agent"
                + " configured to listen on port " + myPort + '\n'
                + "or profiler agent is incompatible with current version of profiler",
                e);
    }

    public final String getHost() {
        return myHost;
    }

    public final int getPort() {
        return myPort;
    }

    public String getHostId() {
        return myHostId;
    }

    /**
     * A listener that is already registered is passed to Asserts.fail before the add.
     */
    public final void addListener(ControllerListener listener) {
        if (myListeners.contains(listener)) {
            Asserts.fail();
        }
        myListeners.add(listener);
    }

    public final void removeListener(ControllerListener listener) {
        myListeners.remove(listener);
    }

    private void fireAgentStatusChanged(long oldStatus, long newStatus) {
        for (int i = 0, size = myListeners.size(); i < size; ++i) {
            myListeners.get(i).statusChanged(this, oldStatus, newStatus);
        }
    }

    /**
     * The reply goes through setStatusCached, so listeners are notified before this method returns
     * the new value.
     */
    public final long getStatus() {
        makeRequest(new Communications.GetProfilingStatusCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                setStatusCached(readProfilingStatus(stream));
            }
        }));
        return myStatusCached;
    }

    public final long getStatusCached() {
        return myStatusCached;
    }

    /**
     * Listeners fire only on an actual change, and they receive the old value that was saved
     * before the field was overwritten.
     */
    final void setStatusCached(long statusCached) {
        if (myStatusCached == statusCached) {
            return;
        }
        long oldStatus = myStatusCached;
        myStatusCached = statusCached;
        fireAgentStatusChanged(oldStatus, statusCached);
    }

    public final long getSessionId() {
        return mySessionId;
    }

    public final String getSessionName() {
        return mySessionName;
    }

    public final String getSnapshotNameFormat() {
        return mySnapshotNameFormat;
    }

    /**
     * Masking out bits 0x20000 and 0x40000 and comparing with 4 accepts 4, 0x20004, 0x40004 and
     * 0x60004. The two equality tests add 12 (0xc) and 0x1004. For example, 0x20004 & ~0x60000 is
     * 4, so it is valid.
     */
    private static boolean isValidCpuProfilingMode(long mode) {
        return (mode & ~(0x60000L)) == 4 || mode == 12 || mode == 0x1004;
    }

    public final void startCpuProfiling(final long mode, String probeConfig) {
        if (!isValidCpuProfilingMode(mode)) {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }

        makeRequest(new Communications.StartCpuProfilingCmd(probeConfig, mode));
    }

    public void startSampling(String samplingIntervalMs) {
        // Each start method below passes one of the accepted modes: 0x4, 0x20004, 0x40004, 0xc or
        // 0x1004. The string argument is sent to the agent as the probe configuration.
        startCpuProfiling(0x4, samplingIntervalMs);
    }

    public void startAsyncSamplingCpu(String samplingIntervalNs) {
        startCpuProfiling(0x20004, samplingIntervalNs);
    }

    public void startAsyncSamplingPeriodic(String samplingIntervalNs) {
        startCpuProfiling(0x40004, samplingIntervalNs);
    }

    public void startTracing(String probeConfig) {
        startCpuProfiling(0xc, probeConfig);
    }

    public void startCallCounting() {
        startCpuProfiling(0x1004, null);
    }

    public final void retransformClassesLoadedBeforeAgentAttached() {
        // This is the only command here sent with the long timeout, and that timeout applies only
        // if it opens its own connection.
        makeRequest(new Communications.RetransformClassesLoadedBeforeAgentAttachedCmd(), true);
    }

    public void stopCpuProfiling() {
        makeRequest(new Communications.StopCpuProfilingCmd());
    }

    public void clearCpuData() {
        makeRequest(new Communications.ClearCpuDataCmd());
    }

    public final void startMonitorProfiling() {
        makeRequest(new Communications.StartMonitorProfilingCmd());
    }

    public void stopMonitorProfiling() {
        makeRequest(new Communications.StopMonitorProfilingCmd());
    }

    public final void startStackTelemetry() {
        makeRequest(new Communications.StartCpuTracingCmd());
    }

    public void stopStackTelemetry() {
        makeRequest(new Communications.StopCpuTracingCmd());
    }

    public final void startExceptionProfiling() {
        makeRequest(new Communications.StartExceptionProfilingCmd());
    }

    public void stopExceptionProfiling() {
        makeRequest(new Communications.StopExceptionProfilingCmd());
    }

    public void clearMonitorData() {
        makeRequest(new Communications.ClearMonitorDataCmd());
    }

    public void clearExceptions() {
        makeRequest(new Communications.ClearExceptionsCmd());
    }

    public void clearEventTables(List<? extends String> tableNames) {
        // The table names are joined with newlines into one string for the command.
        String eventTablesStr = cg.a(tableNames, "\n", false);
        makeRequest(new Communications.ClearEventTablesCmd(eventTablesStr));
    }

    public String[] getTopEventTableNames() {
        final bk<String[]> p = new bk<String[]>();
        makeRequest(new Communications.GetEventTableNamesCmd(Communications.GetEventTableNamesCmd.Scope.TOP, new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                // The reply is a single string that is split on newlines into the returned array.
                p.a(cg.c(Packet.readString(stream), '\n'));
            }
        }));
        return p.b();
    }

    public void startAllocationRecording(String settings) {
        // Defaults used when settings is null or omits an option: size limit 4096, counting
        // interval 10, flags 0x2.
        int sizeLimit = 4 * 1024;
        int countingInterval = 10;
        long recordingFlags = 0x2;// exact stacks by default
        if (settings != null) {
            // Options may be separated by commas or newlines. Surrounding spaces are trimmed and
            // empty pieces are skipped, so "exactStacks,,\n" is accepted.
            String[] opts = settings.split("[\n,]");
            for (String opt : opts) {
                opt = opt.trim();
                if (opt.isEmpty()) {
                    continue;
                }
                // The three stack modes overwrite one another, so the last one listed wins. For
                // example, "sampledStacks,counting" ends with 0x4002.
                if ("exactStacks".equals(opt)) {
                    recordingFlags = 0x2;
                } else if ("sampledStacks".equals(opt)) {
                    recordingFlags = 0x2002;
                } else if ("counting".equals(opt)) {
                    recordingFlags = 0x4002;
                } else if (opt.startsWith("sizeLimit=")) {
                    Integer sizeLimitValue = cg.u(cg.i(opt, "sizeLimit="));
                    if (sizeLimitValue == null) {
                        throw new IllegalArgumentException("invalid 'sizeLimit': should be a number");
                    }
                    sizeLimit = sizeLimitValue;
                } else if (opt.startsWith("recordEach=")) {
                    Integer recordEachValue = cg.u(cg.i(opt, "recordEach="));
                    // Zero is accepted; only a negative or unparsable value is rejected. For
                    // example, "sampledStacks,recordEach=5" sends interval 5, size 4096 and flags
                    // 0x2002.
                    if (recordEachValue == null || recordEachValue < 0) {
                        throw new IllegalArgumentException("invalid 'recordEach': should be a number >= 0");
                    }
                    countingInterval = recordEachValue;
                } else {
                    throw new IllegalArgumentException("unexpected option '" + opt + "'");
                }
            }
        }
        makeRequest(new Communications.StartAllocRecordingCmd(countingInterval, sizeLimit, recordingFlags));
    }

    public void stopAllocationRecording() {
        makeRequest(new Communications.StopAllocRecordingCmd());
    }

    public void clearAllocationData() {
        makeRequest(new Communications.ClearAllocDataCmd());
    }

    public final long[] forceGc() {
        // Slot 0 receives the delay. Slot 1 receives the second value only when the delay is not
        // negative, so a delay of -1 returns {-1, 0}.
        final long[] result = new long[2];
        makeRequest(new Communications.ForceGcCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                int delay = Packet.readInt(stream);
                result[0] = delay;
                if (delay >= 0) {
                    long after = Packet.readLong(stream);
                    result[1] = after;
                }
            }
        }));
        return result;
    }

    public void message(String category, String text, String details) {
        makeRequest(new Communications.LogMessageCmd(category, text, details));
    }

    public int getOomeDumperStatusCached() {
        return myOomeDumperStatusCached;
    }

    public FrozenThreadInfo[] getFrozenThreadsCached() {
        FrozenThreadInfo[] infos = myFrozenThreadsCached != null ? myFrozenThreadsCached : FrozenThreadInfo.EMPTY;
        return infos;
    }

    public boolean hasCapabilities(long capabilities) {
        // The result is true when any bit of the mask is present, not all of them, so a mask with
        // several bits needs just one.
        return (myCapabilities & capabilities) != 0;
    }

    public boolean isAttachMode() {
        // The attach-mode test is bit 1024 of the capabilities read at construction.
        return hasCapabilities(1024L);
    }

    /**
     * Returns the path string that the agent writes in its reply.
     */
    public final String captureSnapshot(long snapshotFlags, String flagsStatuses, String folder,
            ProgressListener progressListener) {
        final cf snapshotPath = new cf();
        makeRequest(new Communications.CaptureSnapshotCmd(snapshotFlags, flagsStatuses, folder, progressListener, new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                snapshotPath.a(Packet.readString(stream));
            }
        }));
        return snapshotPath.b();
    }

    public final void transferSnapshot(final String snapshotPath, final ChunkProcessor chunkProcessor,
            boolean compressed) {
        if (compressed) {
            transferSnapshotCompressed(snapshotPath, chunkProcessor);
        } else {
            transferSnapshotUncompressed(snapshotPath, chunkProcessor);
        }
    }

    private void transferSnapshotUncompressed(final String snapshotPath, final ChunkProcessor chunkProcessor) {
        // Both variants hand the agent's data to the processor's myChunkSink and differ only in
        // the command class used.
        makeRequest(new Communications.TransferSnapshotUncompressedCmd(snapshotPath, chunkProcessor.myChunkSink));
    }

    private void transferSnapshotCompressed(final String snapshotPath, final ChunkProcessor chunkProcessor) {
        makeRequest(new Communications.TransferSnapshotCompressedCmd(snapshotPath, chunkProcessor.myChunkSink));
    }

    private void updateAllocationRecordingSettings() {
        makeRequest(new Communications.GetAllocationRecordingSettingsCmd(new Communications.AllocRecReceiver() {
            @Override
            void gotResult(int countingInterval, int sizeLimit, boolean exactStacks, boolean stackSampling) {
                // Each reply replaces the whole cached settings object rather than updating fields
                // in place.
                myAllocationRecordingSettingsCached = new AllocationRecordingSettings(countingInterval, sizeLimit,
                        exactStacks, stackSampling);
            }
        }));
    }

    public AllocationRecordingSettings getAllocationRecordingSettingsCached() {
        return myAllocationRecordingSettingsCached;
    }

    /**
     * The result is delivered through p rather than returned, so the caller reads it after this
     * call completes.
     */
    public void getJvmThreadDump(final bk<ThreadInfoRes[]> p) {
        makeRequest(new Communications.TakeJvmThreadDumpCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                p.a(ThreadInfoRes.readArray(stream));
            }
        }));
    }

    private void updateOomeDumperStatus() {
        makeRequest(new Communications.GetOomeDumperStatusCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                myOomeDumperStatusCached = Packet.readInt(stream);
            }
        }));
    }

    public void updateEventTableInfo() {
        makeRequest(new Communications.GetEventTableNamesCmd(Communications.GetEventTableNamesCmd.Scope.TOP, new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                // The reply is the next free index followed by one nullable description for each
                // table from 32 up to that index. Slots at or above the new index keep whatever
                // they held before.
                myNextEventTableIndex = Packet.readInt(stream);
                for (int tableIndex = 32; tableIndex < myNextEventTableIndex; tableIndex++) {
                    myEventTableDescriptions[tableIndex - 32] = Packet.readNullableString(stream);
                }
            }
        }));
    }

    public String getEventTableDescription(int eventTableType) {
        // Only indexes 32 to 127 map onto the 96 slots. A slot that was never filled returns null.
        if (eventTableType < 32 || eventTableType >= 128) {
            throw new IllegalArgumentException("Invalid table index: " + eventTableType);
        }
        return myEventTableDescriptions[eventTableType - 32];
    }

    public void advanceGeneration(String snapshotName) {
        makeRequest(new Communications.AdvanceGenerationCmd(snapshotName));
    }

    /**
     * The given commands run inside the BatchCmd passed to makeRequest.
     */
    public void runBatch(final Runnable commands) {
        makeRequest(new Communications.BatchCmd(new Runnable() {
            @Override
            public void run() {
                commands.run();
            }
        }));
    }

    public void updateDatabaseTables(int eventTableType, final TableUpdater tableUpdater) {
        // The updater reads table data straight from the cursor while the request's connection is
        // open.
        makeRequest(new Communications.UpdateDatabaseTablesCmd(eventTableType, new Communications.TablesConsumer() {
            public void consume(TypedInputStream cursor) throws IOException {
                tableUpdater.update(cursor);
            }
        }));
    }

    public String getDatabaseStatistics() {
        final cf p = new cf();
        makeRequest(new Communications.GetDatabaseStatisticsCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                // The statistics are read with readLongString, not readString.
                p.a(Packet.readLongString(stream));
            }
        }));
        return p.b();
    }

    public HashMap<String, ProbeActivityMode> getProbes() {
        // Results are copied into a new map that the caller owns. If the agent sends nothing, the
        // map is empty.
        final HashMap<String, ProbeActivityMode> map = new HashMap<String, ProbeActivityMode>();
        makeRequest(new Communications.GetProbesCmd(new Communications.ProbesReceiver() {
            @Override
            void gotResult(Map<String, ProbeActivityMode> result) {
                map.putAll(result);
            }
        }));
        return map;
    }

    public void setProbes(HashMap<String, ProbeActivityMode> map) {
        // All entries are checked before anything is sent, so one null key or value means no
        // request reaches the agent.
        for (Map.Entry<String, ProbeActivityMode> entry : map.entrySet()) {
            String probeName = entry.getKey();
            ProbeActivityMode mode = entry.getValue();
            if (probeName == null) {
                throw new IllegalArgumentException("the map contains null keys");
            }
            if (mode == null) {
                throw new IllegalArgumentException("the map contains null values");
            }
        }
        makeRequest(new Communications.SetProbesCmd(map));
    }

    public String getTriggers() {
        makeRequest(new Communications.GetTriggersCmd(new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                // getTriggers and getTriggersCached both return the value stored here.
                myTriggersCached = Packet.readString(stream);
            }
        }));
        return myTriggersCached;
    }

    public String getTriggersCached() {
        return myTriggersCached;
    }

    public void setTriggers(String triggers, boolean clearHistory) {
        makeRequest(new Communications.SetTriggersCmd(triggers, clearHistory));
    }

    public void registerAndLoadProbesByBytecode(byte[][] bytecodes) {
        makeRequest(new Communications.RegisterAndLoadProbesByBytecodeCmd(bytecodes));
    }

    public final List<? extends TransferableSnapshotInfo> getTransferableSnapshots() {
        final ArrayList<TransferableSnapshotInfo> snapshots = new ArrayList<TransferableSnapshotInfo>();
        makeRequest(new Communications.GetTransferableSnapshotInfoCmd(new Communications.SnapshotInfoReceiver() {
            @Override
            void gotResult(List<TransferableSnapshotInfo> list) {
                snapshots.addAll(list);
            }
        }));
        return snapshots;
    }

    public FrozenThreadInfo[] getFrozenThreads(long thresholdMs) {
        final ArrayList<FrozenThreadInfo> result = new ArrayList<FrozenThreadInfo>();
        makeRequest(new Communications.GetFrozenThreadsCmd(thresholdMs, new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                // The reply is a count, then per thread: trimmed stack, full stack, CPU time, age
                // and the age flag. These fields must be read in exactly this order.
                int size = Packet.readInt(stream);
                for (int i = 0; i < size; i++) {
                    FrozenThreadInfo info = new FrozenThreadInfo();
                    info.myTrimmedStackTrace = Packet.readString(stream);
                    info.myStackTrace = Packet.readString(stream);
                    info.myCpuTimeMs = Packet.readInt(stream);
                    info.myAge = Packet.readInt(stream);
                    info.myAgeIsGood = Packet.readBoolean(stream);
                    result.add(info);
                }
            }
        }));
        // EMPTY only supplies the array type, and a zero count returns a zero-length array.
        return result.toArray(FrozenThreadInfo.EMPTY);
    }

    public final void clearCharts() {
        // The methods below send a named text command through dispatchCommand and read back a UTF
        // string.
        dispatchCommand("d_clear_charts");
    }

    public final String getVmInfo() {
        return dispatchCommand("d_getVmInfo");
    }

    public final long getTotalCreatedObjectCount() {
        String s = dispatchCommand("d_get_total_created_object_count");
        return cg.a(s, 0L);
    }

    public final long getTotalCreatedObjectSize() {
        String s = dispatchCommand("d_get_total_created_object_size");
        return cg.a(s, 0L);
    }

    /**
     * The reply is read with readUtf and returned as is.
     */
    final String dispatchCommand(String command) {
        final cf response = new cf();
        makeRequest(new Communications.DispatchCommandCmd(command, new Communications.Receiver() {
            @Override
            void read(DataInputStream stream) throws IOException {
                response.a(Packet.readUtf(stream));
            }
        }));
        return response.b();
    }

    public String getAgentVersion() {
        return myAgentVersion;
    }

    public int getPid() {
        return myPid;
    }

    public int getTelemetryLimit() {
        return myTelemetryLimit;
    }

    public void addOnCloseHook(Runnable hook) {
        myOnCloseHooks.add(hook);
    }

    public void removeOnCloseHook(Runnable hook) {
        myOnCloseHooks.remove(hook);
    }

    public void executeOnCloseHooks() {
        // Hooks run in the order they were added and are then cleared, so each one runs once. If a
        // hook throws, the later hooks are skipped and the list is kept.
        Iterator<Runnable> iter = this.myOnCloseHooks.iterator();
        while (iter.hasNext()) {
            iter.next().run();
        }
        myOnCloseHooks.clear();
    }

    /**
     * Reads the standard response header followed by the session id and validates the latter
     *
     * @throws IOException when unexpected response is received
     */
    final void readHeaderWithStandardResponse(DataInputStream inStream) throws IOException {
        // The standard header must be consumed before the session id that follows it in the
        // stream.
        Packet.readHeaderWithStandardResponse(inStream);
        readAndValidateSessionId(inStream);
    }

    final void readAndValidateSessionId(DataInputStream inStream) throws IOException {
        // The id is always read, even when no comparison follows, so the stream stays positioned
        // after it.
        long sessionId = Packet.readLong(inStream);
        // A stored id of 0 disables the check, which is the case during construction.
        if (mySessionId == 0) {
            return;
        }
        if (sessionId != mySessionId) {
            // myRestarted is set before the throw, so it is already true when the caller handles
            // the exception.
            myRestarted = true;
            throw new DifferentProfiledProcessRespondedException();
        }
        // OK, same process is still running
    }

    @Override
    public String toString() {
        // Shows host, port, pid and agent version, e.g. "ControllerImpl@1b6d3586{localhost:10001
        // pid=42 agent=...}".
        return "ControllerImpl@" + Integer.toHexString(hashCode()) + "{" + myHost + ":" + myPort +
                " pid=" + myPid + " agent=" + myAgentVersion + '}';
    }
}
