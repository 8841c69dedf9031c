/*
 * A receive buffer split into twenty equal slots of packageSize bytes, each with its own received
 * flag.
 */
package unnamed;

public class ReceiveWindow {

	public final int slotCount = 20;
	
	public byte[] buffer = null;

	public boolean[] received = new boolean[slotCount];

	public int windowSlots = slotCount;
	
	public ReceiveWindow(int packageSize) {
		buffer = new byte[packageSize * slotCount];
		
	}
}
