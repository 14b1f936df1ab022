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
	/**
	 * MenuAdapter renders arrow as the left and right paging buttons, not as a device icon.
	 */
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
	 * Expands an icon group into the device types it covers; for example, shutters gives gate,
	 * garage and shutters. Constants without a case return null, so callers must check. A new
	 * array is built on each call.
	 */
	public DeviceType[] reduecedTypeToFull(){
		DeviceType[] result;
		switch(this){
		case scenes:
			DeviceType[] array = {DeviceType.scenes};
			result = array;
			break;
		case lights:
			DeviceType[] array2 = {DeviceType.lights,DeviceType.lamps};
			result = array2;
			break;
		case shutters:
			DeviceType[] array3 = {DeviceType.gate,DeviceType.garage,DeviceType.shutters};
			result = array3;
			break;
		case info:
			DeviceType[] array7 = {DeviceType.thermals,DeviceType.thermalsMeteo};
			result = array7;
			break;
		case heat:
			DeviceType[] array4 = {DeviceType.heating};
			result = array4;
			break;
		case others:
			DeviceType[] array5 = {DeviceType.on_off,DeviceType.watering,DeviceType.dehumidify,DeviceType.airing,DeviceType.conditioning};
			result = array5;
			break;
		case a_c:
			DeviceType[] array8 = {DeviceType.climms};
			result = array8;
			break;
		case miele:
			DeviceType[] array9 = {DeviceType.miele};
			result = array9;
			break;
		case cameras:
			DeviceType[] array10 = {DeviceType.camera,DeviceType.cameras};
			result = array10;
			break;
		default:
			result = null;
			break;
		}
		return result;
	}
}
