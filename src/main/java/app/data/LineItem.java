package app.data;

public class LineItem {
	public int id;
	public int type;
	public int status;
	public String label;
	public int sequenceNo;
	/**
	 * Starts at 1; the constructor never sets it.
	 */
	public int count = 1;

	public LineItem(int id, int type, int status, String label, int sequenceNo) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.label = label;
		this.sequenceNo = sequenceNo;
	}
}
