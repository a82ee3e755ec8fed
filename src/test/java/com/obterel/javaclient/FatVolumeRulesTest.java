package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FAT rules of a folder served as a volume: its directory entries and its cluster chains. */
class FatVolumeRulesTest {
	@TempDir
	Path dir;

	@Test
	void directoryEntriesAndClusterChains() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("share"));
		// more records than one root sector holds
		for (int i = 0; i < 14; i++)
			Files.write(folder.resolve(String.format("F%02d.TXT", i)), new byte[] {(byte) i});
		Files.write(folder.resolve("Alpha Long Name One.txt"), new byte[5000]);
		Files.write(folder.resolve("Alpha Long Name Two.txt"), new byte[1]);
		Path sub = Files.createDirectory(folder.resolve("Sub Dir"));
		RequestRegistry registry = new RequestRegistry();
		FileSystemImageJob job = new FileSystemImageJob();
		job.setId(7);
		job.setMethod(5);
		job.setPath(folder.toString());
		assertTrue(registry.addRequest(job) >= 0);
		FatReader fat = new FatReader(registry.getRequest(7));
		int clusterSize = fat.sectorsPerCluster * fat.bytesPerSector;

		List<FatReader.Record> root = fat.records(fat.rootDirectory());
		assertEquals(17, root.size());
		FatReader.Record one = fat.find(fat.rootDirectory(), "Alpha Long Name One.txt");
		FatReader.Record two = fat.find(fat.rootDirectory(), "Alpha Long Name Two.txt");
		assertNotNull(one);
		assertNotNull(two);
		assertNotEquals(one.shortName, two.shortName);
		for (FatReader.Record r : root) {
			if (!r.longName.isEmpty())
				assertEquals(r.shortChecksum, r.longChecksum, r.longName);
		}
		assertEquals("F03     TXT", fat.find(fat.rootDirectory(), "F03").shortName);
		assertEquals(5000, one.size);

		// a chain has one cluster per clusterSize bytes and ends in an end-of-chain mark
		int[] chain = fat.chain(one.cluster);
		assertEquals((5000 + clusterSize - 1) / clusterSize, chain.length);
		for (int i = 1; i < chain.length; i++)
			assertNotEquals(chain[i - 1], chain[i]);

		// a folder starts with "." (itself) and ".." (0 for the root)
		FatReader.Record subDir = fat.find(fat.rootDirectory(), "Sub Dir");
		assertEquals(0x10, fat.directory(subDir.cluster)[11] & 0x10);
		List<FatReader.Record> inSub = fat.records(fat.directory(subDir.cluster));
		assertEquals(".          ", inSub.get(0).shortName);
		assertEquals(subDir.cluster, inSub.get(0).cluster);
		assertEquals("..         ", inSub.get(1).shortName);
		assertEquals(0, inSub.get(1).cluster);
		assertEquals(2, inSub.size());

		// a long name made where a deleted record lies before live ones leaves them as they were
		FatImage image = registry.getRequest(7).getSession().fileSys;
		image.rootDir[0] = (byte) 0xE5;
		assertEquals(0, image.createFile("\\Gamma Long Name.txt", 1, 0));
		assertEquals(18, fat.records(fat.rootDirectory()).size());
		assertNotNull(fat.find(fat.rootDirectory(), "Gamma Long Name.txt"));
	}
}
