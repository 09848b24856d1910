/*
 * Selects which weather layer is shown: temperature, wind or pressure.
 */
package com.miravel;

public enum WeatherDisplayType {
	WDT_TEMPERATURE,
	WDT_WIND,
	WDT_PRESSURE;
}
