/*
 * A Random whose state is a single long, advanced by a xorshift step (shift left 21, unsigned
 * right 35, left 4). Every generator method here takes its bits from nextLong.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {

    private long seed;

    public XorShiftRandom() {
        setSeed(System.currentTimeMillis());
    }

    public XorShiftRandom(long seed) {
        setSeed(seed);
    }

    protected int next(int numberOfBits) {
        if (numberOfBits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt()" + " numberOfBits must be positive");
        }
        // Keeps the low bits of the next long; for example, next(24) masks with 0xFFFFFF.
        return (int)(nextLong() & ((1L << numberOfBits) - 1));
    }

    public int nextInt() {
        return (int) nextLong();
    }

    public long nextLong() {
        long x = seed;
	x ^= (x << 21);
	x ^= (x >>> 35);
	x ^= (x << 4);
	seed = x;
	return x;
    }

    public void setSeed(long seed) {
        // a zero state would stay zero: every number after it would be 0
        this.seed = seed == 0 ? 0x9E3779B97F4A7C15L : seed;
    }
    
    public int nextInt(int max){
        // The remainder lies between -(max-1) and max-1, so the absolute value falls in 0..max-1.
        // A max of 0 throws ArithmeticException.
        return Math.abs(nextInt() % max);
    }
    
    public double nextDouble(){        
        // 26 + 27 bits make a 53-bit integer; dividing it by 2^53 gives a value in [0, 1).
        long l1 = ((long)(next(26)) << 27) + (next(27));
        return (double) (l1) / (double)(1L << 53);
    }
    
    public float nextFloat() {
        return next(24) / ((float)(1 << 24));
    }
}
