import java.io.DataInputStream;

public class LevelData {
	public int startScroll;
	
	public short[][] points;
	public byte[] types;
	public byte[] dropKinds;
	
	private LevelData() {}

	/**
	 * Reads a start scroll int, a signed count byte, then per entry a type byte, x and y shorts
	 * and a drop kind byte. A count above 127 reads as negative and the array allocation throws.
	 */
	public static LevelData read(DataInputStream dis) throws Exception {
		LevelData data = new LevelData();
		data.startScroll = dis.readInt();
		int count = dis.readByte();
		data.types = new byte[count];		
		data.points = new short[count][2];
		data.dropKinds = new byte[count];
		for(int i = 0; i < count; ++i) {
			data.types[i] = dis.readByte();
			// X is scaled from a 128-wide layout to 176 pixels, so 64 becomes 88.
			data.points[i][0] = (short)((dis.readShort() * 176) / 128);
			data.points[i][1] = dis.readShort();
			data.dropKinds[i] = dis.readByte();
		}
		
		return data;
	}
	
	public int getCount() {
		return types.length;
	}
	
	/**
	 * Indices past the end give -1. Negative indices still throw.
	 */
	public byte getType(int i) {
		if (i < types.length) {
			return types[i];
		} else {
			return -1;
		}
	}
	
	public int getX(int i) {
		if (i < types.length) {
			return points[i][0];
		} else {
			return -1;
		}
	}
	
	public int getY(int i) {
		if (i < types.length) {
			return points[i][1];
		} else {
			return -1;
		}
	}
}
