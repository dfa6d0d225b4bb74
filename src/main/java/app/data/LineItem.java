/*
 * One part line of an estimate: a part code and a quantity tied to an estimate detail id;
 * estimateId is not a constructor argument and defaults to 1.
 */
package app.data;

public class LineItem {
	public int id;
	public int sequenceNumber;
	public int estimateDetailId;
	public String partCode;
	public int partQuantity;
	public int estimateId = 1;

	public LineItem(int id, int sequenceNumber, int estimateDetailId, String partCode, int partQuantity) {
		this.id = id;
		this.sequenceNumber = sequenceNumber;
		this.estimateDetailId = estimateDetailId;
		this.partCode = partCode;
		this.partQuantity = partQuantity;
	}
}
