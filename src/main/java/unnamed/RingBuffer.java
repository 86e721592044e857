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
	public int[] widths;
	public int[] heights;
	public int[] ids;
	
	
	
	public RingBuffer() {
		xs = new int[100];
		ys = new int[100];
		widths = new int[100];
		heights = new int[100];
		ids = new int[100];
		capacity = 100;
		head = 0;
		count = 0;
	}

	public RingBuffer(final int capacity) {
		this.xs = new int[capacity];
		this.ys = new int[capacity];
		this.widths = new int[capacity];
		this.heights = new int[capacity];
		this.ids = new int[capacity];
				
		this.capacity = capacity;
		head = 0;
		count = 0;
	}

	public final void add(final int x, final int y, 
			final int width, final int height, final int id) {
		xs[head] = x;
		ys[head] = y;
		widths[head] = width;
		heights[head] = height;
		ids[head] = id;

		
		head++;
		count++;
		if (head >= capacity) head = 0;
		if (count >= capacity) count = capacity;

	}
	
	public final void replaceLast(final int width, final int height) {
		if(head -1 >= 0){
			widths[head-1] = width;
			heights[head-1] = height;
		}else{
			widths[capacity-1] = width;
			heights[capacity-1] = height;			
		}

	}

	public final void clear() {
		count = 0;
		head = 0;		
	}

	
	
}
