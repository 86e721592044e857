/*
 * Keeps up to a fixed number of segments, each a start point, end point and color, in five
 * parallel arrays, and overwrites the oldest once full.
 */
package unnamed;

/**
 * Bufor kolowy.
 * 
 */
public final class RingBuffer {

	private int head;
	private int capacity;
	public int count;
	
	public int[] xs;
	public int[] ys;
	public int[] endXs;
	public int[] endYs;
	public int[] colors;
	
	
	
	public RingBuffer() {
		xs = new int[100];
		ys = new int[100];
		endXs = new int[100];
		endYs = new int[100];
		colors = new int[100];
		capacity = 100;
		head = 0;
		count = 0;
	}

	public RingBuffer(final int capacity) {
		this.xs = new int[capacity];
		this.ys = new int[capacity];
		this.endXs = new int[capacity];
		this.endYs = new int[capacity];
		this.colors = new int[capacity];
				
		this.capacity = capacity;
		head = 0;
		count = 0;
	}

	/**
	 * Writes at head, then wraps head to 0 at capacity and caps count there; with capacity 3, a
	 * fourth add overwrites slot 0 and count stays 3.
	 */
	public final void add(final int x, final int y, 
			final int endX, final int endY, final int color) {
		xs[head] = x;
		ys[head] = y;
		endXs[head] = endX;
		endYs[head] = endY;
		colors[head] = color;

		
		head++;
		count++;
		if (head >= capacity) head = 0;
		if (count >= capacity) count = capacity;

	}
	
	/**
	 * Changes the end point of the latest segment, which sits in the last slot when head has just
	 * wrapped to 0.
	 */
	public final void replaceLast(final int endX, final int endY) {
		if(head -1 >= 0){
			endXs[head-1] = endX;
			endYs[head-1] = endY;
		}else{
			endXs[capacity-1] = endX;
			endYs[capacity-1] = endY;			
		}

	}

	public final void clear() {
		count = 0;
		head = 0;		
	}

	
	
}
