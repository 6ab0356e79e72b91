/*
 * Row model for a card picker: each item holds either a card option or a hint text, plus an
 * integer row type. createItems builds card rows of type 0 and moves the chosen card to the front.
 */
package com.dravalor.liblite.internal;

import com.dravalor.nix.protobuf.MTMessageBuilder;

import java.util.ArrayList;
import java.util.List;

public class CardItem {
	private MTMessageBuilder.CardOption cardOption;
	private int type;
	private String hint;

	public CardItem(MTMessageBuilder.CardOption cardOption, int type) {
		this.cardOption = cardOption;
		this.type = type;
	}

	public CardItem(String hint, int type) {
		this.hint = hint;
		this.type = type;
	}

	public static List<CardItem> createItems(List<MTMessageBuilder.CardOption> cardList, long cardId) {
		List<CardItem> list = new ArrayList<>();

		// The card matching cardId is placed first
		for (MTMessageBuilder.CardOption option : cardList) {
			if (cardId == option.getCardId()) {
				// Example: IDs 5, 7, 9 with cardId 7 give 7, 5, 9; if several IDs match, the last
				// match ends up first.
				list.add(0, new CardItem(option, 0));
			} else {
				list.add(new CardItem(option, 0));
			}
		}

		return list;
	}

	public MTMessageBuilder.CardOption getCardOption() {
		return cardOption;
	}

	public String getHint() {
		return hint;
	}

	public int getType() {
		return type;
	}
}
