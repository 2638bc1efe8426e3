/*
 * Maps QR type codes to decoders. Registering a decoder files it under every non-null type it
 * reports, and a lookup by type returns that decoder or null.
 */
package com.calsalio.bind.logic.sdk;

import com.calsalio.bind.logic.sdk.callback.OnQrDecode;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备绑定
 */
public class QrBindApi {


    private Map<Integer, OnQrDecode> decoders = new HashMap<>();

    /**
     * A later decoder that claims the same type replaces the earlier one. A null decoder is
     * ignored.
     */
    public void registerDecoder(OnQrDecode decoder){

        if(decoder != null){
            for(Integer type:decoder.getTypes()){
                if(type != null){
                    decoders.put(type, decoder);
                }

            }
        }



    }



    public OnQrDecode getDecoder(Integer type){
        if(type == null){
            return null;
        }

        return decoders.get(type);
    }

    /**
     * Returns the backing map itself, so changes made through it affect later lookups.
     */
    public Map<Integer, OnQrDecode> getDecoders(){
        return decoders;
    }




}
