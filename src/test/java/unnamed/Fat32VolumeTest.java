package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obterel.javaclient.FatImage;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.RequestRegistry;

/**
 * The FAT32 rules of the engine: a FAT32 disk image (made by mkfs.fat) is mounted whole, its
 * volume kept by FatFileSys, which reads the 32-bit FAT entries and puts cluster 2 (the root
 * directory) first after the FATs.
 */
class Fat32VolumeTest {
	@TempDir
	Path dir;

	@Test
	void fat32DiskImageIsServedWholeWithItsClusterChains() throws Exception {
		Path image = dir.resolve("f32.img");
		try (RandomAccessFile f = new RandomAccessFile(image.toFile(), "rw")) {
			f.setLength(48 << 20);
		}
		Process mkfs = new ProcessBuilder("mkfs.fat", "-F", "32", "-s", "1", image.toString()).inheritIO().start();
		assertEquals(0, mkfs.waitFor());
		ByteBuffer boot = ByteBuffer.wrap(Files.readAllBytes(image)).order(ByteOrder.LITTLE_ENDIAN);
		int fatStart = boot.getShort(14) * 512;
		int rootSector = boot.getShort(14) + boot.get(16) * boot.getInt(36);
		// a chain 3 -> 4 -> end of chain in the first FAT
		try (RandomAccessFile f = new RandomAccessFile(image.toFile(), "rw")) {
			f.seek(fatStart + 3 * 4);
			f.write(new byte[] {4, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x0f});
		}
		byte[] onDisk = Files.readAllBytes(image);

		RequestRegistry registry = new RequestRegistry();
		FileSystemImageJob job = new FileSystemImageJob();
		job.setId(3);
		job.setMethod(2);
		job.setImageName(image.toString());
		assertTrue(registry.addRequest(job) >= 0);
		RequestEntry entry = registry.getRequest(3);
		assertEquals(onDisk.length, entry.getCapacity());
		assertArrayEquals(Arrays.copyOf(onDisk, 40 * 512), entry.readBlocks(0, 40).payload);
		assertArrayEquals(Arrays.copyOfRange(onDisk, onDisk.length - 512, onDisk.length),
				entry.readBlocks(onDisk.length / 512 - 1, 1).payload);

		FatImage volume = entry.getSession().getFileSys();
		assertTrue(volume instanceof FatFileSys);
		assertEquals(-1, volume.getFatEntry(2));
		assertEquals(4, volume.getFatEntry(3));
		assertEquals(-1, volume.getFatEntry(4));
		assertEquals(rootSector + 1, volume.clusterToSector(3));
		registry.closeAll(null);
	}

	@Test
	void sectorsPastTwoGigabytesAreReadFromTheirPlace() throws Exception {
		Path image = dir.resolve("big.img");
		try (RandomAccessFile f = new RandomAccessFile(image.toFile(), "rw")) {
			f.setLength(3L << 30);
		}
		Process mkfs = new ProcessBuilder("mkfs.fat", "-F", "32", image.toString()).inheritIO().start();
		assertEquals(0, mkfs.waitFor());
		// a data sector at 2.5 GB
		int sector = (int) ((5L << 29) / 512);
		byte[] marker = new byte[512];
		Arrays.fill(marker, (byte) 0x5a);
		try (RandomAccessFile f = new RandomAccessFile(image.toFile(), "rw")) {
			f.seek((long) sector * 512);
			f.write(marker);
		}

		RequestRegistry registry = new RequestRegistry();
		FileSystemImageJob job = new FileSystemImageJob();
		job.setId(4);
		job.setMethod(2);
		job.setImageName(image.toString());
		assertTrue(registry.addRequest(job) >= 0);
		assertArrayEquals(marker, registry.getRequest(4).readBlocks(sector, 1).payload);
		assertTrue(registry.getRequest(4).getCapacity() > (2L << 30));
		registry.closeAll(null);
	}
}
