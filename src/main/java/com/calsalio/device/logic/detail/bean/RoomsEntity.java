/*
 * Serializable room record holding id, name, creator and a selection flag, with getters, setters
 * and a toString that prints every field.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

public class RoomsEntity implements Serializable {

	private int roomId;
	private String roomName;
	private String createUserId;
	/**
	 * UI selection state; its accessors are named isChooseRoom and setChooseRoom.
	 */
	private boolean isChooseRoom;

	@Override
	public String toString() {
		return "RoomsEntity{" +
				"roomId=" + roomId +
				", roomName='" + roomName + '\'' +
				", createUserId='" + createUserId + '\'' +
				", isChooseRoom=" + isChooseRoom +
				'}';
	}

	public boolean isChooseRoom() {
		return isChooseRoom;
	}

	public void setChooseRoom(boolean chooseRoom) {
		isChooseRoom = chooseRoom;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}


	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getCreateUserId() {
		return createUserId;
	}
}
