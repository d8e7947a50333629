/*
 * Plain record of kind, level, row, col, target and owner; level starts at 1, target and owner at
 * -1.
 */
package airborne;

public class Slot {

	public byte kind;

	public short target;

	public short level;

	public byte owner;

	public byte row;

	public byte col;

	public Slot(int type) {
		kind = (byte) type;
		level = 1;
		target = -1;
		owner = -1;
	}
}
