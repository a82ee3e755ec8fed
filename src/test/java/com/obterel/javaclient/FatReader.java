package com.obterel.javaclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: walks a served FAT16 volume the way a device does, with the fields read by hand. */
class FatReader {
	final RequestEntry entry;
	final int bytesPerSector, sectorsPerCluster, rootStart, rootSectors, dataStart, fatStart;

	/** One directory record: long name ("" without one), 11-byte short name, cluster, size. */
	static class Record {
		String longName = "", shortName;
		int cluster, size, longChecksum = -1, shortChecksum;
	}

	FatReader(RequestEntry entry) {
		this.entry = entry;
		byte[] boot = read(0, 1);
		bytesPerSector = le16(boot, 11);
		sectorsPerCluster = boot[13] & 0xFF;
		fatStart = le16(boot, 14);
		rootStart = fatStart + (boot[16] & 0xFF) * le16(boot, 22);
		rootSectors = le16(boot, 17) * 32 / bytesPerSector;
		dataStart = rootStart + rootSectors;
	}

	static int le16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	byte[] read(int sector, int count) {
		return entry.readBlocks(sector, count).payload;
	}

	int clusterSector(int cluster) {
		return dataStart + (cluster - 2) * sectorsPerCluster;
	}

	byte[] rootDirectory() {
		return read(rootStart, rootSectors);
	}

	byte[] directory(int cluster) {
		return read(clusterSector(cluster), sectorsPerCluster);
	}

	int[] chain(int cluster) {
		int[] out = new int[0];
		while (cluster < 0xFFF8) {
			out = Arrays.copyOf(out, out.length + 1);
			out[out.length - 1] = cluster;
			int offset = cluster * 2;
			cluster = le16(read(fatStart + offset / bytesPerSector, 1), offset % bytesPerSector);
		}
		return out;
	}

	byte[] readChain(int[] chain, int length) {
		byte[] out = new byte[chain.length * sectorsPerCluster * bytesPerSector];
		// clusters are asked for out of order, as a device may do
		for (int i = chain.length - 1; i >= 0; i--) {
			byte[] c = read(clusterSector(chain[i]), sectorsPerCluster);
			System.arraycopy(c, 0, out, i * c.length, c.length);
		}
		return Arrays.copyOf(out, length);
	}

	List<Record> records(byte[] dir) {
		List<Record> out = new ArrayList<>();
		Record r = new Record();
		for (int off = 0; off < dir.length && dir[off] != 0; off += 32) {
			if (dir[off + 11] == 0x0F) {
				StringBuilder part = new StringBuilder();
				for (int at : new int[] {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30}) {
					int ch = le16(dir, off + at);
					if (ch != 0 && ch != 0xFFFF)
						part.append((char) ch);
				}
				r.longName = part + r.longName;
				r.longChecksum = dir[off + 13] & 0xFF;
				continue;
			}
			r.shortName = new String(dir, off, 11);
			for (int i = 0; i < 11; i++)
				r.shortChecksum = (((r.shortChecksum & 1) << 7) + (r.shortChecksum >> 1) + (dir[off + i] & 0xFF)) & 0xFF;
			r.cluster = le16(dir, off + 26);
			r.size = le16(dir, off + 28) | le16(dir, off + 30) << 16;
			out.add(r);
			r = new Record();
		}
		return out;
	}

	/** The record whose long name, or short base name, is name. */
	Record find(byte[] dir, String name) {
		for (Record r : records(dir))
			if (name.equals(r.longName) || name.equalsIgnoreCase(r.shortName.substring(0, 8).trim()))
				return r;
		return null;
	}
}
