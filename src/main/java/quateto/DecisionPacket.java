/*
 * Carries the header fields of one network packet for a decision exchange, with public fields that
 * callers read and write directly. A packet travels as a single comma-separated line: toCSVString
 * writes the seven fields in a fixed order and setFieldsFromString reads them back in that same
 * order. generateIdentifier folds all seven fields into one int hash. The private generators build
 * random values from one shared Random instance.
 */
package quateto;

import java.util.Random;

public class DecisionPacket {
	
	private	Random random = new Random();
	
	public String sourceMAC;
	public String destinationMAC;
	public int ethernetType;
	public String sourceIP;
	public String destinationIP;
	public int port;
	public char vlanID;
	
	/**
	 * Starts from all-zero addresses and numbers, so every field is non-null before any parsing.
	 */
	public DecisionPacket()
	{
		sourceMAC = "00:00:00:00:00:00";
		destinationMAC = "00:00:00:00:00:00";
		ethernetType = 0;
		sourceIP = "0.0.0.0";
		destinationIP = "0.0.0.0";
		port = 0;
		vlanID = 0;
	}
	
	/**
	 * Copies field by field; the String fields end up shared with the source object.
	 */
	public DecisionPacket(DecisionPacket argument)
	{
		this.sourceMAC = argument.sourceMAC;
		this.destinationMAC = argument.destinationMAC;
		this.ethernetType = argument.ethernetType;
		this.sourceIP = argument.sourceIP;
		this.destinationIP = argument.destinationIP;
		this.port = argument.port;
		this.vlanID = argument.vlanID;
	}
	
	private String ipGenerator()
	{
		int octet1 =  (Math.abs(random.nextInt())>>24) & 0xFF;
		int octet2 = (Math.abs(random.nextInt())>>16) & 0xFF;
		int octet3 = (Math.abs(random.nextInt())>>8) & 0xFF;
		int octet4 = Math.abs(random.nextInt() % 256);
		StringBuilder ip_addr = new StringBuilder();
		ip_addr.append(octet1).append(".").append(octet2).append(".").append(octet3).append(".").append(octet4);
		return ip_addr.toString();
	}
	
	/**
	 * The dot is escaped because split takes a regular expression; a dotted quad yields four ints
	 * in order.
	 */
	private int[] decodeIPAddress(String ipAddr)
	{
		int[] ip = new int[4];
		String[] ip_str = ipAddr.split("\\.");
		for(int i = 0; i<ip_str.length; i++)
		{
			ip[i] = Integer.parseInt(ip_str[i]);
		}
		return ip;
	}
	
	private int portGenerator()
	{
		return (Math.abs(random.nextInt())%65535+1);
	}
	
	private int vlanGenerator()
	{
		return Math.abs(random.nextInt())%16+1;
	}
	
	/**
	 * Six random bytes, each printed as two lowercase hex digits and joined by colons, e.g.
	 * 0a:1b:2c:3d:4e:5f.
	 */
	private String macGenerator()
	{
		byte[] macAddress = new byte[6];
		random.nextBytes(macAddress);
		StringBuilder mac = new StringBuilder();
		for (byte b : macAddress) {
		    if (mac.length() > 0) {
		        mac.append(":");
		    }
		    mac.append(String.format("%02x", b));
		}
		return mac.toString();
	}
	
	public String toString()
	{
		String NEW_LINE = System.getProperty("line.separator");
		return new StringBuilder("Source MAC: ").append(this.sourceMAC).append(NEW_LINE).append("Destination MAC: ").append(this.destinationMAC).append(NEW_LINE).append("Source IP-Address: ").append(this.sourceIP).append(NEW_LINE).append("Destination IP Address: ").append(this.destinationIP).append(NEW_LINE).append("Port: ").append(this.port).append(NEW_LINE).append("Vlan ID: ").append(this.vlanID).toString();
	}
	
	public String toCSVString()
	{
		// Field order here must match the indexes used in setFieldsFromString; vlanID is appended
		// as the character itself, not its number.
		return new StringBuilder(String.valueOf(this.sourceMAC)).append(",").append(this.destinationMAC).append(",").append(this.ethernetType).append(",").append(this.sourceIP).append(",").append(this.destinationIP).append(",").append(this.port).append(",").append(this.vlanID).toString();
	}
	
	/**
	 * Expects at least seven comma-separated fields; fewer throw ArrayIndexOutOfBoundsException,
	 * and a non-numeric type or port throws NumberFormatException.
	 */
	public void setFieldsFromString(String csvString)
	{
		String[] fields = csvString.split(",");
		this.sourceMAC = fields[0];
		this.destinationMAC = fields[1];
		this.ethernetType = Integer.parseInt(fields[2]);
		this.sourceIP = fields[3];
		this.destinationIP = fields[4];
		this.port = Integer.parseInt(fields[5]);
		this.vlanID = fields[6].charAt(0);
	}
	
	public int generateIdentifier()
	{
		final int prime = 3541;
		int id = 1554874502;
		// Each step multiplies the running value by the prime before adding the next field, so
		// field order changes the result; int overflow simply wraps.
		id = prime*id + this.sourceMAC.hashCode();
		id = prime*id + this.destinationMAC.hashCode();
		id = prime*id + this.ethernetType;
		id = prime*id + this.sourceIP.hashCode();
		id = prime*id + this.destinationIP.hashCode();
		id = prime*id + this.port;
		id = prime*id + this.vlanID;
		// A wrapped negative result is scaled by a second constant and then made positive.
		if(id<0)
		{
			id *= 17117;
			id = Math.abs(id);
		}
		return id;
		
	}

}
