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

	public short attack;

	public short rows;

	public short cols;

	public short x;

	public short y;

	public short hpPerPixel;

	public short currentHp;

	public short maxHp;

	public byte team;

	public short originX;

	public short originY;

	public short speed;

	public byte direction;

	public byte status;

	public byte unitType;

	public byte[] reachY;

	public byte[] reachX;

	public byte hpChange;

	/**
	 * The tile is the pixel position in whole 20-pixel cells, truncated, e.g. 250, 130 gives col 12, row 6.
	 */
	public Stage(int type, int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
		cols = (short) (this.x / 20);
		rows = (short) (this.y / 20);
		unitType = (byte) type;
		status = 0x00;
		// Types 4 and 5 (gunner, tank) are on the enemy team.
		if (unitType > 3) {
			team = 1;
		} else {
			team = 0;
		}
		speed = 3;
		hpChange = -1;
		attack = 10;
		direction = 2;
	}

}
