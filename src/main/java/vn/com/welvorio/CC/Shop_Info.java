package vn.com.welvorio.CC;

/** One shop item; term is its term in the shop, and what remains of it in the player's cart. */
public class Shop_Info {
	private int id;
	private String name;
	private String info;
	private int price;
	public int term;
	private int type;
	private String filename;

	public Shop_Info(int id, String name, String info, int price, int term, int type, String filename) {
		this.id = id;
		this.name = name;
		this.info = info;
		this.price = price;
		this.term = term;
		this.type = type;
		this.filename = filename;
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public String getInfo() { return info; }

	public int getPrice() { return price; }

	public int getTerm() { return term; }

	public int getType() { return type; }

	public String getFilename() { return filename; }
}
