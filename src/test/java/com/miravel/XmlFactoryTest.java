/*
 * Tests XmlFactory, which reads a list of entities from an XML stream: attributes and child
 * elements both fill fields, a factory given a tag name skips other elements, wind degrees fall
 * into eight compass sectors, and malformed XML raises a RuntimeException with a cause.
 */
package com.miravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miravel.entities.Connectivity;
import com.miravel.entities.Location;
import com.miravel.entities.LocationGroup;
import com.miravel.entities.WeatherData;
import com.miravel.entities.WindDirection;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlFactoryTest {

	private static <T> List<T> parse(XmlFactory a_factory, String a_xml, Class<T> a_class) throws Exception {
		// The XML is encoded as UTF-8 bytes so the Greek text reaches the parser intact.
		return a_factory.GetClassMatchingList(new ByteArrayInputStream(a_xml.getBytes("UTF-8")), a_class);
	}

	@Test
	public void attributesAndChildElementsFillTheEntities() throws Exception {
		// Only the area element matches the factory's tag, so the other element adds nothing; id,
		// name and lat_TopLeft come from attributes, name_el and lon_BottomRight from child
		// elements.
		List<LocationGroup> l_groups = parse(new XmlFactory("area"),
				"<data><area id='7' name='Gulf' lat_TopLeft='38.5'><name_el>Κόλπος</name_el><lon_BottomRight>24.25</lon_BottomRight></area><other id='8'/></data>",
				LocationGroup.class);
		assertEquals(1, l_groups.size());
		assertEquals(7, l_groups.get(0).getID());
		assertEquals("Gulf", l_groups.get(0).getName());
		assertEquals(38.5, l_groups.get(0).getLat_TopLeft(), 0);
		assertEquals(24.25, l_groups.get(0).getLon_BottomRight(), 0);
		MobApplication.Instance().setLanguage(org.robolectric.RuntimeEnvironment.getApplication(), "el");
		// With the language set to Greek, getLocName returns the name_el text.
		assertEquals("Κόλπος", l_groups.get(0).getLocName());

		List<Location> l_locations = parse(new XmlFactory(false),
				"<list><location id='3' longitude='23.7' latitude='37.9'/><location><id>4</id></location></list>", Location.class);
		assertEquals(2, l_locations.size());
		assertEquals(23.7, l_locations.get(0).getLongitude(), 0);
		assertEquals(4, l_locations.get(1).getID());

		assertEquals("down", parse(new XmlFactory(false), "<connectivity message='down'/>", Connectivity.class).get(0).getMessage());
	}

	@Test
	public void windDegreesFallIntoTheirSectors() throws Exception {
		// Each pair sits either side of a sector edge every 45 degrees: 22 is still north and 23
		// northeast, 67 northeast and 68 east; -5 and 338 both count as north.
		int[] l_degrees = {-5, 22, 23, 67, 68, 112, 113, 157, 158, 202, 203, 247, 248, 292, 293, 337, 338};
		WindDirection[] l_expected = {WindDirection.WD_NORTH, WindDirection.WD_NORTH, WindDirection.WD_NORTHEAST,
				WindDirection.WD_NORTHEAST, WindDirection.WD_EAST, WindDirection.WD_EAST, WindDirection.WD_SOUTHEAST,
				WindDirection.WD_SOUTHEAST, WindDirection.WD_SOUTH, WindDirection.WD_SOUTH, WindDirection.WD_SOUTHWEST,
				WindDirection.WD_SOUTHWEST, WindDirection.WD_WEST, WindDirection.WD_WEST, WindDirection.WD_NORTHWEST,
				WindDirection.WD_NORTHWEST, WindDirection.WD_NORTH};
		StringBuilder l_xml = new StringBuilder("<data>");
		for (int l_degree : l_degrees) {
			l_xml.append("<weatherdata id='1' locationID='9' windDirection='").append(l_degree).append("' pressure='1013.5'/>");
		}
		List<WeatherData> l_data = parse(new XmlFactory(false), l_xml + "</data>", WeatherData.class);
		for (int i = 0; i < l_degrees.length; i++) {
			assertEquals(l_degrees[i] + " degrees", l_expected[i], l_data.get(i).getWindDirection());
		}
		// The other attributes of the first entry are read alongside the direction.
		assertEquals(9, l_data.get(0).getLocationID());
		assertEquals(1013.5, l_data.get(0).getPressure(), 0);
	}

	@Test
	public void malformedXmlFails() throws Exception {
		try {
			// The location element is never closed, so parsing must fail.
			parse(new XmlFactory(false), "<data><location id='1'></data>", Location.class);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() != null);
		}
	}
}
