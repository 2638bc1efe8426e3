/*
 * Finds a protocol definition that matches a command map, then writes an "updateFlag" bitmask into
 * that same map. The bitmask marks the bits covered by each field the map carries. encode tries
 * several protocol-id forms in a fixed order and stops at the first id that has a definition. That
 * id's field definitions then go to applyUpdateFlag, which gathers the matching fields.
 * buildUpdateFlag packs those fields into bytes. encode always returns null, so the only output is
 * the changed map.
 */
package com.calsalio.xml.protocol.coder.encode;

import android.text.TextUtils;

import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.bean.BaseDefinition;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;
import com.calsalio.xml.protocol.coder.utils.BinaryConvertUtils;
import com.calsalio.xml.protocol.coder.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class CalcUpdateFlagEncoder extends  AbstractEncoder {



	@Override
	public byte[] encode(Object object) {
		String command = "";
		Object dataVersion = null;
		Object deviceType = null;
		Object deviceSubType = null;
		Object productId = null;
		if (object instanceof TreeMap<?, ?>) {
			TreeMap<String, Object> tmp = (TreeMap<String, Object>) object;
			// A missing or non-numeric "command" throws out of encode here, because this runs
			// outside the try; the value becomes two bytes before it is turned into a string.
			command = StringUtil.bytesToString(BinaryConvertUtils.intToBytes(Integer
					.parseInt(tmp.get("command").toString()),2));
			dataVersion = tmp.get("dataVersion");
			deviceType = tmp.get("deviceType");
			deviceSubType = tmp.get("deviceSubType");
			productId = tmp.get("productId");
		}

		// 获取协议id
		StringBuilder protocolId = new StringBuilder();
		// For input that is not a TreeMap, every part stays null, so the id reads
		// "null-null-null-".
		protocolId.append(dataVersion).append("-").append(deviceType)
				.append("-").append(deviceSubType).append("-").append(command);

		ProtocolDefinition pd = protocolManager.getProtocolDefinition(protocolId.toString());

		if (pd == null) {
			protocolId = new StringBuilder();
			protocolId.append("").append(dataVersion);
			pd = protocolManager.getProtocolDefinition(protocolId.toString());

		}

		if (pd == null) {
			protocolId = new StringBuilder();
			protocolId.append("2").append("-").append(deviceType).append("-")
					.append(deviceSubType).append("-").append(command);
			pd = protocolManager.getProtocolDefinition(protocolId.toString());
		}
		if (pd == null) {
			protocolId = new StringBuilder();
			protocolId.append(productId).append("-").append(command);
			pd = protocolManager.getProtocolDefinition(protocolId.toString());
		}

		// The logged id is the last form tried, productId-command.
		if (pd == null) {
			Logc.i(Logc.HetLogRecordTag.WIFI_EX_LOG,
					"can't find the protocol configuration,protocolId="
							+ protocolId);
		} else {


			try {
				// protocolId still holds the form whose lookup succeeded, so the field definitions
				// come from the same protocol as pd.
				HashMap<String, BaseDefinition> data = protocolManager.getBaseDefinitions(protocolId.toString());
				if (data != null) {

					applyUpdateFlag(object, data);
				}

			} catch (Exception e) {
				Logc.i(Logc.HetLogRecordTag.WIFI_EX_LOG, "<PROTOCOL_ID="
						+ protocolId + ">EXCEPTION=" + e);
			}


		}

		return  null;
	}


	private  void applyUpdateFlag(Object object,  HashMap<String, BaseDefinition> data){
		TreeMap<String, Object> tmp = null;
		if(object instanceof TreeMap<?, ?>){
			tmp = (TreeMap<String, Object>)object;
		}else {
			return;
		}
		// A flag the caller already supplied is kept as it is.
		if(tmp == null || tmp.containsKey("updateFlag")){
			return;
		}




		BaseDefinition updateFlag = data.get("updateFlag");

		if(updateFlag == null){
			return;
		}
		int updateFlagLength = updateFlag.getLength();



		Iterator<String> it2 = tmp.keySet().iterator();
		if (it2 == null) {
			return;
		}
		List<BaseDefinition> updateFaildList = new ArrayList<BaseDefinition>();
		while (it2.hasNext()) {
			String key2 = it2.next();
			// Header keys are skipped, and so is "updateFlag" itself, so none of them can set
			// bits.
			if(key2 == null ||  key2.equalsIgnoreCase("command") || key2.equalsIgnoreCase("macAddress")||key2.equalsIgnoreCase("deviceType")||key2.equalsIgnoreCase("deviceSubType")||key2.equalsIgnoreCase("dataVersion")||key2.equalsIgnoreCase("updateFlag")){
				continue;
			}

			BaseDefinition bd2 = data.get(key2);
			if (bd2 == null ||  bd2.getProperty() == null) {

				continue;
			}

			// The field counts only when its definition's property name is also a key in the map.
			if(tmp.containsKey(bd2.getProperty())){
				updateFaildList.add(bd2);
			}
		}



		String updateFlagStr = this.buildUpdateFlag(updateFlagLength,updateFaildList);
		// When no field matched, buildUpdateFlag returns null and the map is left without a flag.
		if(!TextUtils.isEmpty(updateFlagStr)){
			tmp.put("updateFlag",updateFlagStr);
		}

	}

	// Sets one bit per covered bit position of each definition and packs them into bytes
	private String buildUpdateFlag(int byteLength,List<BaseDefinition> bdList){

		String retStr = null;
		// index plus length must fit within byteLength*8 bits; otherwise the array write below
		// throws.
		if(byteLength <= 0 || bdList == null || bdList.size() <= 0){
			return  null;
		}
		int[][] bitsFlag =  new int[byteLength][8];
		byte[] bb = new byte[byteLength];
		for(int i = 0;i<bdList.size();i++){
			BaseDefinition bd = bdList.get(i);
			if(bd == null){
				continue;
			}
			 int bdIndex = bd.getIndex();
			 int bdLength = bd.getLength();
			 for(int k= bdIndex;k<=bdIndex+bdLength-1;k++){
				 // Bit k goes to byte k/8, bit k%8; index 3 with length 2 sets bits 3 and 4 of
				 // byte 0.
				 bitsFlag[k/8][k%8] = 1;
			 }

		}



		for(int i = 0;i<bitsFlag.length;i++){
			int[] tmpData = bitsFlag[i];
			byte val = 0;
			for(int k = tmpData.length-1;k >= 0;k--){
				if(tmpData[k] == 1){
					// Bit position k within the byte maps to value 1<<k, so bits 3 and 4 give
					// 8+16=24 for byte 0.
					val |= (1<<k);
				}
			}
			bb[i] = val;
		}
		Logc.d("----------------------bb>" + Arrays.toString(bb));
		retStr = StringUtil.bytesToString(bb);
		System.out.println("----------------------uu>" + retStr);
		return  retStr;
	}






}
