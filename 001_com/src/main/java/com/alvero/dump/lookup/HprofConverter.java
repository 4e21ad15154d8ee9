/*
 * Converts a snapshot in the HPROF_ALVERO format into a standard HPROF file in two passes. The
 * first pass (convertRecords) streams records from SnapshotFileReader to a CountingDataWriter. It
 * copies most bytes unchanged, drops some records and fields, widens 4-byte ids to 8 bytes when
 * pointers are 8 bytes, and logs each written id's output position to a temporary file. Along the
 * way it gathers class layouts in classInfos and a per-object value in oidSizes. The second pass
 * maps the output through MappedWindow, patches recomputed lengths, turns sizes into offsets and
 * overwrites every logged id with its object's offset.
 */
package com.alvero.dump.lookup;

import app.hash.IntBuffer;
import app.hash.IntObjectMap;
import com.alvero.graph.DelimitedParser;
import com.alvero.graph.LimitedInputStream;
import com.alvero.graph.SnapshotAnnotations;
import com.alvero.graph.SnapshotFiles;
import com.alvero.alloc.HeapFormat;
import com.alvero.alloc.JavaTypes;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.protocol.generated.YTagRecordProto;
import com.alvero.ui.ProgressModel;
import com.alvero.util.AbstractVisitor;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.Log;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Rewrites a snapshot stored in the HPROF_ALVERO variant as standard HPROF. Object ids are first
 * written as 4-byte values, widened to 8 bytes when pointers are 8 bytes. They are then replaced
 * in place by synthetic object offsets once all object sizes are known.
 */
public final class HprofConverter {
	@NotNull
	private final File snapshotFile;

	/**
	 * Set from the header's pointer size in convertRecords; decides whether each written id takes
	 * 4 or 8 bytes, in both passes.
	 */
	private boolean is64Bit;
	/**
	 * The record loop stops at this content length, and sub-record scans are clamped to it.
	 */
	private final long snapshotLength;
	@NotNull
	private final IntObjectMap<ClassInfo> classInfos = new IntObjectMap<>();
	@NotNull
	private final JavaTypes typeSizes;

	/**
	 * Reused scratch buffer, so copyBytes works in chunks of at most 1024 bytes.
	 */
	private final byte[] copyBuffer = new byte[1024];

	/**
	 * Makes resolveAll act only on its first call.
	 */
	private boolean indexed;
	/**
	 * Width of every input id; copyHeader rejects any other width, and copyReference and skipId
	 * read exactly 4 bytes.
	 */
	private static final int ID_SIZE = 4;

	@SneakyThrows
	public HprofConverter(@NotNull File f, @NotNull File hprofOutputFile) {
		this.snapshotFile = f;

		SnapshotFiles files = SnapshotFiles.open(f);
		final HeapFormat format = files.format;
		// Only HPROF_ALVERO input proceeds; PHD and already-standard HPROF are rejected with a
		// message, and any other format with UnsupportedOsException.
		switch (format) {
			case PHD:
				throw new FileAccessException("Portable Heap Dump cannot be converted to HPROF");
			case HPROF_VANILLA:
				throw new FileAccessException("Nothing to do: this snapshot is already in the HPROF format");
			case HPROF_ALVERO:
				break;
			default:
				throw new UnsupportedOsException(format);
		}

		SnapshotHeaderProto header = files.header;

		typeSizes = new JavaTypes(header.getSizeofPointer());
		snapshotLength = SnapshotAnnotations.getContentLength(f);

		ProgressModel pm = ProgressModel.getCurrent();
		// The first pass reports progress within 0..40 of the current range; popRange in the
		// finally restores the range even when conversion throws.
		pm.pushRange(0, 40);
		File yjpOutput = FileUtils.createTempFile("yjp_oid_positions_", ".data");
		// Indexed directly by object id, so slot 0 (the null id) is unused and ids run from 1 to
		// getOidCount().
		final long[] oidSizes = new long[header.getOidCount() + 1];
		final ArrayList<RecordSpan> spans = new ArrayList<>();
		final long oidsCount;
		try(SnapshotFileReader is = new SnapshotFileReader(f); CountingDataWriter os = new CountingDataWriter(hprofOutputFile); CountingDataWriter yjpOs = new CountingDataWriter(yjpOutput)) {
			convertRecords(is, os, header, spans, yjpOs, oidSizes);
			// The temp file holds one 8-byte position per written id, so its byte count divided by
			// 8 is the number of ids to rewrite.
			oidsCount = yjpOs.getBytesWritten() / 8L;
		} finally {
			pm.popRange();
		}

		try(RandomAccessFile hprof = new RandomAccessFile(hprofOutputFile, "rw")) {
			FileChannel fc = hprof.getChannel();
			MappedWindow window = new MappedWindow(fc);

			// patch the record lengths
			for (RecordSpan span : spans) {
				// Each span names the output offset of a 4-byte length or id-size field and the
				// value that belongs there, known only once the body was written.
				window.seek(span.offset);
				window.writeInt(span.length);
			}

			// turn object sizes into object offsets
			long offset = 16 * 256;

			// Prefix sum: each slot is overwritten with the running offset before its own size is
			// added, starting at 4096; with sizes 24 and 16 for ids 1 and 2, id 1 gets 4096 and id
			// 2 gets 4120.
			for (int oid = 1; oid < oidSizes.length; oid++) {
				long size = oidSizes[oid];
				oidSizes[oid] = offset;
				// Ids without a positive value, including ids never seen in a dump sub-record
				// (left at 0), are logged and counted as 8 bytes so later offsets still advance.
				if (size <= 0) {
					Log.DEFAULT.error("bad size " + size + " at " + oid);
					size = 8;
				}
				offset += size;
			}

			// replace each written object id by the object's offset
			try(DataInputStream oidPos = new DataInputStream(new BufferedInputStream(new FileInputStream(yjpOutput)))) {
				for (long i = 0; i < oidsCount; i++) {
					final long pos = oidPos.readLong();

					window.seek(pos);
					// In 64-bit mode the id was written as a sign-extended long, so the cast back
					// to int restores the original oid.
					int oid = is64Bit ? (int) window.readLong() : window.readInt();
					// Zero is the null reference and stays zero; any other id is rewritten at the
					// same position with its computed offset.
					if (oid != 0) {
						window.seek(pos);
						offset = oidSizes[oid];
						if (is64Bit) {
							window.writeLong(offset);
						} else {
							window.writeInt((int) offset);
						}
					}
				}
			}
		}

		FileUtils.delete(yjpOutput);
	}

	/**
	 * Copies a value unchanged and returns it, so callers can use the counts and type codes they
	 * pass through.
	 */
	private int copyU4(@NotNull SnapshotFileReader is,
					   @NotNull CountingDataWriter os) {
		final int length = is.readInt();
		os.writeInt(length);
		return length;
	}

	private int copyU2(@NotNull SnapshotFileReader is,
					   @NotNull CountingDataWriter os) {
		// Read unsigned, so counts up to 65535 stay positive for the loops that use them.
		final int length = is.readUnsignedShort();
		os.writeShort(length);
		return length;
	}

	private int copyU1(@NotNull SnapshotFileReader is,
							 @NotNull CountingDataWriter os) {
		final int length = is.readUnsignedByte();
		os.writeByte(length);
		return length;
	}

	/**
	 * Logs the output position before the id is written, so the second pass can find it and
	 * replace it; returns the raw oid for use as an index or map key.
	 */
	private int copyReference(@NotNull SnapshotFileReader is,
							  @NotNull CountingDataWriter os,
							  @NotNull CountingDataWriter yjpOs) {
		int oid = is.readInt();
		yjpOs.writeLong(os.getBytesWritten());
		// Widening here is why every record that holds ids must have its length recomputed.
		if (is64Bit)
			os.writeLong(oid);
		else
			os.writeInt(oid);
		return oid;
	}

	private void copyValue(@NotNull SnapshotFileReader is,
						   @NotNull CountingDataWriter os,
						   @NotNull CountingDataWriter yjpOs,
						   int type) {
		// type 2 is an object reference
		if (type == 2)
			copyReference(is, os, yjpOs);
		else
			copyBytes(is, os, typeSize(type));
	}

	private void copyBytes(@NotNull SnapshotFileReader is,
						   @NotNull CountingDataWriter os,
						   long length) {
		// With length 2500 the loop copies 1024, 1024 and then 452 bytes; zero or a negative
		// length copies nothing.
		while (length > 0L) {
			int currentLength = MathUtils.min(length, copyBuffer.length);
			// writeBytes fills copyBuffer with the next currentLength input bytes, which are then
			// written out unchanged.
			is.writeBytes(copyBuffer, currentLength);
			os.writeBytes(copyBuffer, currentLength);
			length -= currentLength;
		}
	}

	@SneakyThrows
	private void convertRecords(@NotNull SnapshotFileReader is,
								@NotNull CountingDataWriter os,
								@NotNull SnapshotHeaderProto header,
								@NotNull ArrayList<RecordSpan> spans,
								@NotNull CountingDataWriter yjpOs,
								@NotNull long[] oidSizes) {
		ProgressModel pm = ProgressModel.getCurrent();
		// copyHeader returns the input position of the id-size field; it writes as many bytes as
		// it reads up to there, so the same offset locates that field in the output.
		long startOffset = copyHeader(is, os);
		is64Bit = header.getSizeofPointer() == 8;
		// Registers a patch that later changes the written id size from 4 to 8.
		if (is64Bit) {
			spans.add(new RecordSpan(startOffset, 8));
		}

		SnapshotSettings settings = new SnapshotSettings() {};

		boolean addedHeap = false;
		// Each record header is a one-byte tag, a 4-byte time and a 4-byte length read as
		// unsigned.
		while (is.position() < snapshotLength) {
			pm.setProgress(is.position(), snapshotLength);
			int tag = is.readUnsignedByte();
			int time = is.readInt();
			long length = toUnsigned(is.readInt());

			// Tag 37 records are dropped; a length field of 0xFFFFFFFF aborts the conversion with
			// FileAccessException.
			if (tag == 37) {
				if (length == 0xFFFFFFFFL)
					throw new FileAccessException("Snapshot cannot be converted to HPROF: record exceeds 4 GB.");
				is.skipBytes(length);
				continue;
			}

			// Tag 38 records are dropped as well: a delimited YTagRecordProto is parsed from at
			// most length bytes, and the extended length it names is then skipped.
			if (tag == 38) {
				final YTagRecordProto td ;
				try (LimitedInputStream lis = new LimitedInputStream(is, length)) {
					td = DelimitedParser.parseDelimited(YTagRecordProto.parser(), lis);
				}
				is.skipBytes(td.getExtendedRecordLength());
				continue;
			}

			// Once per conversion, just before the first tag 28 record, a tag 5 record with a
			// 12-byte body of three zero ints is written.
			if (tag == 28 && !addedHeap) {
				os.writeByte(5);
				os.writeInt(time);
				os.writeInt(12); // length
				os.writeInt(0);
				os.writeInt(0);
				os.writeInt(0);
				addedHeap = true;
			}
			os.writeByte(tag);
			os.writeInt(time);
			// The input length is written as a placeholder; tags 1, 2 and 28 register a span with
			// the real body length, while other tags keep it because their bytes are copied
			// unchanged.
			long lengthOffset = os.getBytesWritten();
			os.writeInt((int) length);

			// Only the leading id is widened; the remaining length minus 4 bytes are copied as
			// they are, so in 64-bit mode the body grows by 4.
			if (tag == 1) {
				long start = os.getBytesWritten();
				copyReference(is, os, yjpOs);
				copyBytes(is, os, length - 4 /* class id */);
				long len = os.getBytesWritten() - start;
				spans.add(new RecordSpan(lengthOffset, (int) len));
				continue;
			}

			// Two ids, each following a u4, are widened; in 64-bit mode a 16-byte body becomes 24
			// bytes.
			if (tag == 2) {
				long start = os.getBytesWritten();
				copyU4(is, os);
				copyReference(is, os, yjpOs);
				copyU4(is, os);
				copyReference(is, os, yjpOs);
				long len = os.getBytesWritten() - start;
				spans.add(new RecordSpan(lengthOffset, (int) len));
				continue;
			}

			if (tag == 28) {
				long refLengthOffset = os.getBytesWritten();
				// Clamped so a length reaching past the content end cannot make the sub-record
				// loop read beyond snapshotLength.
				long subEndPosition = clampEnd(is, length);
				while (is.position() < subEndPosition) {
					pm.setProgress(is.position(), snapshotLength);
					int subTag = is.readUnsignedByte();
					// Only the sub-tag and its id reach the output; the 20 input bytes after the
					// id are read and discarded.
					if (subTag == 255) {
						os.writeByte(subTag);
						copyReference(is, os, yjpOs);
						is.readInt();
						is.readInt();
						skipId(is);

						is.readInt();
						is.readInt();
						continue;
					}

					os.writeByte(subTag);
					switch (subTag) {
						case 32: {
							settings.readHeader(is, false);
							// Stores settings.startTime from readHeader under this object id; the
							// constructor later treats oidSizes entries as sizes.
							int id = copyReference(is, os, yjpOs);
							oidSizes[id] = settings.startTime;
							copyU4(is, os); // stack trace ID
							int superClassId = copyReference(is, os, yjpOs);
							copyReference(is, os, yjpOs); // loader object ID
							copyReference(is, os, yjpOs); // signers object ID
							copyReference(is, os, yjpOs); // protection domain object ID
							copyReference(is, os, yjpOs); // reserved
							copyReference(is, os, yjpOs); // reserved
							copyU4(is, os); // instance size

							int constantPoolSize = copyU2(is, os);
							for (int i = 0; i < constantPoolSize; i++) {
								copyU2(is, os); // index
								final int type = copyU1(is, os);
								copyValue(is, os, yjpOs, type);
							}

							int staticFields = copyU2(is, os);
							for (int i = 0; i < staticFields; i++) {
								copyReference(is, os, yjpOs); // id
								final int type = copyU1(is, os);
								copyValue(is, os, yjpOs, type);
							}
							int instanceFields = copyU2(is, os);
							IntBuffer fieldTypes = new IntBuffer();
							for (int i = 0; i < instanceFields; i++) {
								// The field name id is widened; after the type byte, a 4-byte
								// input value per field is dropped from the output.
								copyReference(is, os, yjpOs);
								fieldTypes.add(copyU1(is, os));

								is.readInt();
							}
							// Holds only this class's own field types; resolve later prepends the
							// inherited ones.
							classInfos.put(id, new ClassInfo(superClassId, fieldTypes));
							break;
						}
						case 33: {
							// resolveAll acts only on its first call; a class stored after that is
							// expanded by the classInfo.resolve call below.
							resolveAll();
							settings.readHeader(is, false);
							int id = copyReference(is, os, yjpOs);
							oidSizes[id] = settings.startTime;
							copyU4(is, os); // stack trace serial number
							int classId = copyReference(is, os, yjpOs);
							ClassInfo classInfo = classInfos.get(classId);
							// An instance whose class was never read stops conversion through
							// Checks.fail.
							if (classInfo == null)
								Checks.fail();
							classInfo.resolve();
							// an empty value block of a class with fields is written with zero length
							if (is.readInt() == 0 && classInfo.instanceSize != 0) {
								os.writeInt(0);
								break;
							}
							// The output length is instanceSize, counting references as 8 bytes in
							// 64-bit mode, not the input value read above.
							os.writeInt(classInfo.instanceSize);
							int fieldCount = classInfo.fieldTypes.size();
							// values are copied in reverse order of the field types
							for (int i = 0; i < fieldCount; i++) {
								// With inherited types [a] and own types [b, c], fieldTypes is [a,
								// b, c] and the values are read as c, b, a.
								copyValue(is, os, yjpOs, classInfo.fieldTypes.getAt(fieldCount - i - 1));
							}
							break;
						}
						case 35: {
							// ID     array object ID
							// u4     stack trace serial number
							// u4     number of elements
							// u1     element type
							//        0x04: boolean array
							//        0x05: char array
							//        0x06: float array
							//        0x07: double array
							//        0x08: byte array
							//        0x09: short array
							//        0x0a: int array
							//        0x0b: long array
							// [byte  elements]
							resolveAll();
							settings.readHeader(is, true);
							int id = copyReference(is, os, yjpOs);
							oidSizes[id] = settings.startTime;
							copyU4(is, os); // stack trace number
							int numOfEl = copyU4(is, os);
							int type = copyU1(is, os); // element type
							// Multiplied as longs, so large arrays cannot overflow int; the
							// elements are copied unchanged because they hold no ids.
							copyBytes(is, os, (long) typeSize(type) * (long) numOfEl);
							break;
						}
						case 34: {
							// ID     array object ID
							// u4     stack trace serial number
							// u4     number of elements
							// ID     array class ID
							// [ID]*  elements
							resolveAll();
							settings.readHeader(is, true);
							int id = copyReference(is, os, yjpOs);
							oidSizes[id] = settings.startTime;
							copyU4(is, os); // stack trace number
							int length1 = copyU4(is, os);
							copyReference(is, os, yjpOs);
							// Every element is an id and is widened and logged one by one.
							for (int i = 0; i < length1; i++) {
								copyReference(is, os, yjpOs);
							}
							break;
						}
						default:
							// Any other sub-tag ends the conversion, because its layout and length
							// are unknown here.
							throw new IOException("Unexpected subTag: " + subTag);
					}

				}

				long refLen = os.getBytesWritten() - refLengthOffset;
				// The span covers everything written after the segment's length field, including
				// widened ids.
				spans.add(new RecordSpan(lengthOffset, (int) refLen));
				continue;
			}

			// Records with any other tag are copied byte for byte with their original length.
			copyBytes(is, os, length);
		}
	}

	private long clampEnd(SnapshotFileReader is, long length) {
		long end = is.position() + length;
		if (end > snapshotLength)
			end = snapshotLength;
		return end;
	}

	private static long toUnsigned(int i) {
		// Reinterprets the 32-bit length as unsigned: -1 becomes 4294967295 (0xFFFFFFFF).
		return ((long) i) & 0xFFFFFFFFL;
	}

	private void skipId(SnapshotFileReader is) {
		// Consumes one 4-byte input id without writing it.
		is.readInt();
	}

	@SneakyThrows
	private long copyHeader(@NotNull SnapshotFileReader is,
						   @NotNull CountingDataWriter os) {
		// The 18 input bytes are discarded and replaced by the 18-byte standard HPROF string,
		// which keeps input and output offsets aligned.
		byte[] discardHeader = new byte[18];
		is.writeBytes(discardHeader, discardHeader.length);
		os.write(StringUtils.getBytes("JAVA PROFILE 1.0.2"));
		copyBytes(is, os, 1); // String terminator

		long lengthOffset = is.position();
		int idSize = is.readInt();
		// Only 4-byte input ids are accepted; 64-bit output widens them instead.
		if (idSize != ID_SIZE)
			throw new IOException("unexpected ID size " + idSize);

		os.writeInt(idSize);
		copyU4(is, os); // high word
		copyU4(is, os); // low word
		return lengthOffset;
	}

	// hprof output file
	private static final class RecordSpan {
		/**
		 * Absolute output-file position of a 4-byte field, and the int the second pass writes
		 * there.
		 */
		final long offset;
		final int length;

		private RecordSpan(long offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}

	private final class ClassInfo {
		/**
		 * Field types of the whole instance, superclass fields first; filled by resolve.
		 */
		final IntBuffer fieldTypes = new IntBuffer();
		final int superId;
		private final IntBuffer ownFieldTypes;
		private boolean resolved;
		/**
		 * Sum of all field sizes, valid only after resolve.
		 */
		private int instanceSize;

		public ClassInfo(int superId, @NotNull IntBuffer ownFieldTypes) {
			this.superId = superId;
			this.ownFieldTypes = ownFieldTypes;
		}

		/**
		 * Lazy and idempotent: resolved is set first, so each class is expanded once and copies an
		 * already complete superclass list; super id 0 means no superclass, and an unknown super
		 * id triggers Checks.fail.
		 */
		public void resolve() {
			if (resolved)
				return;
			resolved = true;
			if (superId != 0) {
				ClassInfo superClass = classInfos.get(superId);
				if (superClass == null)
					Checks.fail();

				superClass.resolve();
				fieldTypes.copyFrom(superClass.fieldTypes);
			}

			fieldTypes.addAll(ownFieldTypes);

			// In 64-bit mode, two reference fields make instanceSize 16.
			for (int i = 0; i < fieldTypes.size(); i++) {
				instanceSize += typeSize(fieldTypes.get(i));
			}
		}

		private int typeSize(int type) {
			// References are sized here because the outer typeSize rejects type 2.
			if (type == 2)
				return is64Bit ? 8 : 4;
			else {
				return HprofConverter.this.typeSize(type);
			}
		}
	}

	private void resolveAll() {
		if (indexed)
			return;
		indexed = true;
		classInfos.forEach(new AbstractVisitor<ClassInfo>() {
			@Override
			protected void visit(@NotNull ClassInfo info) {
				info.resolve();
			}
		});
	}

	private int typeSize(int type) {
		// Callers size references themselves; other sizes come from JavaTypes built with the
		// header's pointer size.
		if (type == 2)
			Checks.fail();
		return typeSizes.getSizeById(snapshotFile, type);
	}

	static class MappedWindow {
		/**
		 * Each mapping spans at most 10 MB, so a file of any size can be patched without mapping
		 * it whole.
		 */
		static final int WINDOW_SIZE = 10 * 1024 * 1024;

		private final FileChannel fc;

		MappedByteBuffer buffer;
		long windowStart;
		long windowSize;
		private final long fileSize;

		@SneakyThrows
		public MappedWindow(FileChannel fc) {
			this.fc = fc;
			this.windowStart = 0;
			this.fileSize = fc.size();
		}

		@SneakyThrows
		public void seek(long position) {
			if (buffer == null || position < windowStart || position > windowStart + windowSize - 8) { // 8: a long can be written at the end of the window, so next time window should start lower
				// out of bounds, remap
				windowStart = position & ~0x7; /* to multiple of 8 */
				// Near the end of the file the window shrinks to what remains; fileSize is read
				// once, at construction.
				windowSize = Math.min(WINDOW_SIZE, fileSize - windowStart);
				buffer = fc.map(FileChannel.MapMode.READ_WRITE, windowStart, windowSize);
				buffer.order(ByteOrder.BIG_ENDIAN); // hprof is big-endian
			}

			// The cast fits because the offset lies inside a window of at most 10 MB.
			buffer.position((int) (position - windowStart));
		}

		/**
		 * Reads and writes advance the buffer position, so calls after one seek access consecutive
		 * fields.
		 */
		public void writeInt(int i) {
			buffer.putInt(i);
		}

		public int readInt() {
			return buffer.getInt();
		}

		public void writeLong(long oid) {
			buffer.putLong(oid);
		}

		public long readLong() {
			return buffer.getLong();
		}
	}
}
