package net.bravevel.dajiangnan.cmppclient.util;

public class SeqTools {

	public static final int SUBMITSEQ_SEQTYPE = 0;
	public static final int ACTIVETESTSEQ_SEQTYPE = 1;
	public static final int RECEIVESEQ_SEQTYPE = 2;
	private static int seq = 0;

	// each sequence type gets its own block of 200000000 numbers
	public synchronized static int getSeq(int seqType) {
		seq++;
		// All types share one counter, which wraps to 0. Each type stays in its own block, so type
		// 1 gives 200000000 to 399999999.
		if (seq == 200000000)
			seq = 0;
		return seq + seqType * 200000000;
	}
}
