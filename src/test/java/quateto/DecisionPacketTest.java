/*
 * Checks DecisionPacket's field handling through a sample packet with every field set. A CSV line
 * from toCSVString must parse back into equal fields, and the copy constructor must copy them all.
 * A six-field line must fail, and the identifier must be non-negative, match for a copy and change
 * when the source IP or port changes.
 */
package quateto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DecisionPacketTest {

	/**
	 * Package-visible so QuateToTest can build its request lines from the same packet.
	 */
	static DecisionPacket samplePacket()
	{
		DecisionPacket packet = new DecisionPacket();
		packet.sourceMAC = "0a:1b:2c:3d:4e:5f";
		packet.destinationMAC = "ff:ee:dd:cc:bb:aa";
		packet.ethernetType = 2048;
		packet.sourceIP = "10.0.0.1";
		packet.destinationIP = "192.168.1.20";
		packet.port = 8080;
		packet.vlanID = '7';
		return packet;
	}

	/**
	 * Compares all seven fields, so a field dropped by parsing or copying fails here.
	 */
	private static void assertSameFields(DecisionPacket expected, DecisionPacket actual)
	{
		assertEquals(expected.sourceMAC, actual.sourceMAC);
		assertEquals(expected.destinationMAC, actual.destinationMAC);
		assertEquals(expected.ethernetType, actual.ethernetType);
		assertEquals(expected.sourceIP, actual.sourceIP);
		assertEquals(expected.destinationIP, actual.destinationIP);
		assertEquals(expected.port, actual.port);
		assertEquals(expected.vlanID, actual.vlanID);
	}

	@Test
	void csvLineComesBackWhole()
	{
		DecisionPacket packet = samplePacket();
		DecisionPacket parsed = new DecisionPacket();
		// A fresh packet is filled only from the CSV text, so every field must be encoded by
		// toCSVString and decoded by setFieldsFromString.
		parsed.setFieldsFromString(packet.toCSVString());
		assertSameFields(packet, parsed);
	}

	@Test
	void copyConstructorCopiesEveryField()
	{
		DecisionPacket packet = samplePacket();
		assertSameFields(packet, new DecisionPacket(packet));
	}

	@Test
	void lineOfFewerThanSevenFieldsIsRefused()
	{
		// Only the port is given here, without the VLAN field; the parser is expected to index
		// past the end of the split fields rather than default the missing one.
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> new DecisionPacket().setFieldsFromString("0a:1b:2c:3d:4e:5f,ff:ee:dd:cc:bb:aa,2048,10.0.0.1,192.168.1.20,8080"));
	}

	@Test
	void identifierFollowsTheFields()
	{
		DecisionPacket packet = samplePacket();
		int id = packet.generateIdentifier();
		assertTrue(id >= 0);
		// A copy yields the same identifier, so the identifier comes from field values and not
		// from object identity.
		assertEquals(id, new DecisionPacket(packet).generateIdentifier());

		DecisionPacket otherSource = new DecisionPacket(packet);
		otherSource.sourceIP = "10.0.0.2";
		assertNotEquals(id, otherSource.generateIdentifier());

		DecisionPacket otherPort = new DecisionPacket(packet);
		otherPort.port = 8081;
		assertNotEquals(id, otherPort.generateIdentifier());
	}

}
