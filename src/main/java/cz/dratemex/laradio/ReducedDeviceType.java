/*
 * Menu icon categories. The nine device categories from scenes to cameras map onto groups of full
 * DeviceType values through reduecedTypeToFull.
 */
package cz.dratemex.laradio;

//toto je zredukovaný typ na ikonky
public enum ReducedDeviceType {

	scenes,
	lights,
	shutters,
	info,
	heat,
	others,
	a_c,
	miele,
	cameras,
	tv,
	film,
	music,
	foto,
	radio,
	favorites,
	gas,
	electricity,
	water,
	summary,
	arrow,
	undefined,
	menu,
	ciselnik,
	ch_vol,
	now_playing,
	radios,
	favourites,
	folders;


	/**
	 * Returns the matching DeviceType group, for example shutters gives gate, garage and shutters.
	 * Every other constant returns null, so callers must check for it.
	 */
	public DeviceType[] reduecedTypeToFull(){
		DeviceType[] result;
		switch(this){
		case scenes:
			result = new DeviceType[]{DeviceType.scenes};
			break;
		case lights:
			result = new DeviceType[]{DeviceType.lights,DeviceType.lamps};
			break;
		case shutters:
			result = new DeviceType[]{DeviceType.gate,DeviceType.garage,DeviceType.shutters};
			break;
		case info:
			result = new DeviceType[]{DeviceType.thermals,DeviceType.thermalsMeteo};
			break;
		case heat:
			result = new DeviceType[]{DeviceType.heating};
			break;
		case others:
			result = new DeviceType[]{DeviceType.on_off,DeviceType.watering,DeviceType.dehumidify,DeviceType.airing,DeviceType.conditioning};
			break;
		case a_c:
			result = new DeviceType[]{DeviceType.climms};
			break;
		case miele:
			result = new DeviceType[]{DeviceType.miele};
			break;
		case cameras:
			result = new DeviceType[]{DeviceType.camera,DeviceType.cameras};
			break;
		default:
			result = null;
			break;
		}
		return result;
	}
}
