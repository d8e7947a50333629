package airborne;

public class Stage {

	public static final byte TYPE_MACHINE_GUN = 0;

	public static final byte TYPE_INFANTRY = 1;

	public static final byte TYPE_JEEP = 2;

	public static final byte TYPE_ARTILLERY = 3;

	public static final byte TYPE_GUNNER = 4;

	public static final byte TYPE_TANK = 5;

	public static String[] unitNames = { "机枪兵", "步兵", "吉普车", "炮兵", "机枪兵",
			"步兵", "坦克", "战车" };

	public short range;

	public short rows;

	public short cols;

	public short width;

	public short height;

	public short hp;

	public short currentHp;

	public short maxHp;

	public byte isElite;

	public short originX;

	public short originY;

	public short speed;

	public byte cost;

	public byte facing;

	public byte unitType;

	public byte[] tileIndex;

	public byte[] tileData;

	public byte targetId;

	/**
	 * Grid size is in whole 20-pixel cells, truncated, e.g. 250 x 130 gives 12 cols and 6 rows.
	 */
	public Stage(int type, int width, int height) {
		this.width = (short) width;
		this.height = (short) height;
		cols = (short) (this.width / 20);
		rows = (short) (this.height / 20);
		unitType = (byte) type;
		facing = 0x00;
		// Types 4 and 5 (gunner, tank) are marked elite.
		if (unitType > 3) {
			isElite = 1;
		} else {
			isElite = 0;
		}
		speed = 3;
		targetId = -1;
		range = 10;
		cost = 2;
	}

}
