package de.cybenix.util;

public class MemoryUtils {

	public static final int MEGABYTE = (1024 * 1024);


	/**
	 * @return the memory still available to the JVM, in megabytes
	 */
	public static long usedMemoryMb() {
		Runtime runtime = Runtime.getRuntime();
		// Once the heap has fully grown, free memory is all the headroom left.
		if (runtime.totalMemory() == runtime.maxMemory()) {
			return (runtime.freeMemory()) / MEGABYTE;
		}
		else {
			long available = runtime.totalMemory() - runtime.freeMemory();
			// Example: max 4096, total 1024, free 256 gives used 768 and headroom 3328.
			return (runtime.maxMemory() - available) / MEGABYTE;
		}
	}


	/**
	 * The jvm is allowed to increase up to the max. value,
	 * e.g., 4 GB when run with java -Xmx4g.
	 */
	public static long maxMemoryMb() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.maxMemory()) / MEGABYTE;
	}

	/**
	 * @return 10% of the max. memory in megabytes, at most 1000
	 */
	public static long recommendedCacheMb() {
		// Example: a 4096 MB heap gives 409; heaps above about 10 GB are capped at 1000.
		return Math.min((long) (maxMemoryMb() * 0.1), 1000L);
	}

	/**
	 * @return the given fraction of the max. memory in megabytes
	 */
	public static double percentOfMaxMemory(double percentage) {
		return maxMemoryMb() * percentage;

	}

	public static long gcReclaimedMb() {
		long previousUsed = usedMemoryMb();
		// Every call triggers a GC request.
		System.gc();
		long latestUsed = usedMemoryMb();
		// Headroom grows after a collection, so the raw difference is negative; abs makes it a
		// positive amount.
		return Math.abs(previousUsed - latestUsed);
	}

	/**
	 * Evict of memory that can be freed by GC >= evictThreshold
	 */
	public static long evictionThresholdMb() {
		long maxMemoryMb = maxMemoryMb();
		long usedMemoryMb = usedMemoryMb();
		double factor = 0.2;
		// With max 4000 and headroom 500, (4000 - 500) / 4000 = 0.875, so the factor becomes 0.3,
		// giving 1200, which is capped to 1000.
		if (((double) (maxMemoryMb - usedMemoryMb)) / maxMemoryMb > 0.75) factor = 0.3;

		return (long) Math.min(percentOfMaxMemory(factor), 1000L);
	}

	/**
	 * @return whether a GC run frees at least the eviction threshold
	 */
	public static boolean shouldCollect() {
		return gcReclaimedMb() >= evictionThresholdMb();
	}
}
