package config;

/**
 * A named property of a WelmeVex location
 */
public class LocationProperty {

	private final String name;
	private final String value;

	public LocationProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
