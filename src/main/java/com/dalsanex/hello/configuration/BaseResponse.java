package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * Classe de base des réponses du serveur.
 */
public class BaseResponse
{
	/**
	 * Identité de l'appareil.
	 */
	@SerializedName(value = "hn_id")
	String hnId;
}
