package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mount jobs as a device product drives them: a job goes into a RequestRegistry, and the
 * device's sector requests come back through RequestEntry.
 */
class VirtualMediaMountTest {
	@TempDir
	Path dir;

	static byte[] randomBytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	static RequestEntry mount(RequestRegistry registry, int id, int method, String path, String image, int size) {
		FileSystemImageJob job = new FileSystemImageJob();
		job.setId(id);
		job.setMethod(method);
		job.setPath(path);
		job.setImageName(image);
		job.setProgress(size);
		assertTrue(registry.addRequest(job) >= 0);
		return registry.getRequest(id);
	}

	static byte[] read(RequestEntry entry, int sector, int count) {
		return entry.readBlocks(sector, count).payload;
	}

	@Test
	void isoServesTheFileSectors() throws Exception {
		byte[] iso = randomBytes(20 * 2048, 1);
		Path file = dir.resolve("disc.iso");
		Files.write(file, iso);
		RequestRegistry registry = new RequestRegistry();
		RequestEntry entry = mount(registry, 1, 7, null, file.toString(), 0);

		assertEquals(2048, entry.getGeometry().bytesPerSector);
		assertEquals(iso.length, entry.getCapacity());
		assertArrayEquals(Arrays.copyOfRange(iso, 5 * 2048, 8 * 2048), read(entry, 5, 3));
		registry.closeRequest(null, 1);
		assertNull(registry.getRequest(1));
	}

	@Test
	void rawCdImageServesTheDataOfItsSectors() throws Exception {
		byte[] data = randomBytes(20 * 2048, 7);
		byte[] raw = new byte[20 * 2352];
		for (int i = 0; i < 20; i++) {
			Arrays.fill(raw, i * 2352 + 1, i * 2352 + 11, (byte) 0xff);
			raw[i * 2352 + 15] = 1;
			System.arraycopy(data, i * 2048, raw, i * 2352 + 16, 2048);
		}
		Path file = dir.resolve("disc.bin");
		Files.write(file, raw);
		RequestRegistry registry = new RequestRegistry();
		RequestEntry entry = mount(registry, 6, 7, null, file.toString(), 0);
		assertEquals(data.length, entry.getCapacity());
		assertArrayEquals(Arrays.copyOfRange(data, 3 * 2048, 6 * 2048), read(entry, 3, 3));
		registry.closeAll(null);

		// past 2 GB of raw sectors
		int last = 1000000;
		try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "rw")) {
			f.seek(last * 2352L + 16);
			f.write(data, 0, 2048);
		}
		entry = mount(registry, 7, 7, null, file.toString(), 0);
		assertArrayEquals(Arrays.copyOf(data, 2048), read(entry, last, 1));
		registry.closeAll(null);
	}

	@Test
	void isoOverTwoGigabytesIsServedToItsEnd() throws Exception {
		long size = 5L << 30;
		Path file = dir.resolve("dvd.iso");
		byte[] last = randomBytes(2048, 6);
		try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "rw")) {
			f.setLength(size);
			f.seek(size - 2048);
			f.write(last);
		}
		RequestRegistry registry = new RequestRegistry();
		RequestEntry entry = mount(registry, 5, 7, null, file.toString(), 0);
		assertEquals(size, entry.getSession().getSize());
		assertArrayEquals(last, read(entry, (int) (size / 2048) - 1, 1));
		registry.closeAll(null);
	}

	@Test
	void diskImageIsReadAndWritten() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("src"));
		Files.write(folder.resolve("a.bin"), randomBytes(3000, 2));
		Path image = dir.resolve("disk.img");
		RequestRegistry registry = new RequestRegistry();
		mount(registry, 1, 1, folder.toString(), image.toString(), 8 * 1024 * 1024);
		registry.closeAll(null);

		RequestEntry entry = mount(registry, 2, 2, null, image.toString(), 0);
		byte[] onDisk = Files.readAllBytes(image);
		assertEquals(512, entry.getGeometry().bytesPerSector);
		assertArrayEquals(Arrays.copyOfRange(onDisk, 0, 40 * 512), read(entry, 0, 40));

		byte[] data = randomBytes(1024, 3);
		entry.prepareWrite(100, 2);
		entry.write(data, 0, 600);
		entry.write(data, 600, 424);
		assertArrayEquals(data, read(entry, 100, 2));
		registry.closeAll(null);
		assertArrayEquals(data, Arrays.copyOfRange(Files.readAllBytes(image), 100 * 512, 102 * 512));
	}

	/**
	 * A FAT16 volume made by another tool, whose cluster count lies just under the FAT32 limit
	 * only once its FAT sectors are taken off: it is served whole.
	 */
	@Test
	void diskImageNearTheFat32LimitIsServedWhole() throws Exception {
		int total = 65792;
		ByteBuffer boot = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		boot.put(new byte[] {(byte) 0xeb, 0x3c, (byte) 0x90}).put("mkfs.fat".getBytes());
		boot.putShort((short) 512).put((byte) 1).putShort((short) 4).put((byte) 2).putShort((short) 512)
				.putShort((short) 0).put((byte) 0xf8).putShort((short) 255).putShort((short) 32)
				.putShort((short) 64).putInt(0).putInt(total);
		boot.put(510, (byte) 0x55).put(511, (byte) 0xaa);
		Path image = dir.resolve("other.img");
		try (RandomAccessFile f = new RandomAccessFile(image.toFile(), "rw")) {
			f.setLength((long) total * 512);
			f.write(boot.array());
			f.seek(4 * 512);
			f.write(new byte[] {(byte) 0xf8, (byte) 0xff, (byte) 0xff, (byte) 0xff});
		}
		RequestRegistry registry = new RequestRegistry();
		RequestEntry entry = mount(registry, 4, 2, null, image.toString(), 0);
		assertEquals((long) total * 512, entry.getCapacity());
		assertArrayEquals(Arrays.copyOf(Files.readAllBytes(image), 8 * 512), read(entry, 0, 8));
		registry.closeAll(null);
	}

	@Test
	void folderIsServedAsFatVolumeAndWritesGoToTheCache() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("share"));
		byte[] content = randomBytes(100000, 4);
		Files.write(Files.createDirectory(folder.resolve("docs")).resolve("Report 2024.data"), content);
		RequestRegistry registry = new RequestRegistry();
		RequestEntry entry = mount(registry, 3, 6, folder.toString(), null, 2147200000);

		FatReader fat = new FatReader(entry);
		int docs = fat.find(fat.rootDirectory(), "docs").cluster;
		int[] chain = fat.chain(fat.find(fat.directory(docs), "Report 2024.data").cluster);
		byte[] served = fat.readChain(chain, content.length);
		assertArrayEquals(content, served);

		// a write lands in the cache: it is read back with the file's next sector, and the
		// folder's file stays as it was until the unmount copies it back
		int sector = fat.clusterSector(chain[1]);
		int at = fat.sectorsPerCluster * 512;
		byte[] data = randomBytes(512, 5);
		entry.prepareWrite(sector, 1);
		entry.write(data, 0, 512);
		assertArrayEquals(data, read(entry, sector, 1));
		assertArrayEquals(Arrays.copyOfRange(content, at + 512, at + 1024), read(entry, sector + 1, 1));
		Path file = folder.resolve("docs").resolve("Report 2024.data");
		assertArrayEquals(content, Files.readAllBytes(file));

		registry.closeRequest(null, 3);
		System.arraycopy(data, 0, content, at, 512);
		assertArrayEquals(content, Files.readAllBytes(file));
	}
}
