package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * Classe de la définition de canal.
 */
public final class HNSegment implements Comparable<HNSegment>
{
	protected HNSegment()
	{
	}

	/**
	 * Code associé au segment.
	 */
	@SerializedName(value = "channel_code")
	private String code;
	public String getCode() { return code; }

	/**
	 * Catégorie associée au segment.
	 */
	@SerializedName(value = "channel_category")
	private String category;
	public String getCategory()
	{
		return category;
	}

	/**
	 * Couleur associé au segment.
	 */
	@SerializedName(value = "channel_color")
	private String color;
	public String getColor()
	{
		return color;
	}

	/**
	 * Indique si c'est un segment par défaut.
	 */
	@SerializedName(value = "channel_is_default")
	private boolean defaultChannel;
	public boolean isDefault()
	{
		return defaultChannel;
	}

	/**
	 * Ordre de la catégorie dans la liste.
	 */
	@SerializedName(value = "channel_category_order")
	private int categoryOrder;
	public int getCategoryOrder()
	{
		return categoryOrder;
	}

	/**
	 * Ordre du segment dans la catégorie.
	 */
	@SerializedName(value = "channel_order")
	private int channelOrder;
	public int getChannelOrder()
	{
		return channelOrder;
	}

	/**
	 * Nom associé au segment.
	 */
	@SerializedName(value = "channel_name")
	private String name;
	public String getName() { return name; }

	/**
	 * Indique si le segment est souscrit.
	 */
	@SerializedName(value = "channel_subscribed")
	private boolean subscribed;

	/**
	 * Indique si le segment est visible.
	 */
	@SerializedName(value = "channel_is_visible")
	private boolean visible;
	/**
	 * Both getters read the same field.
	 */
	public boolean getSubscribed() {  return subscribed; }
	public boolean isSubscribed() {  return subscribed; }
	public boolean isVisible() { return visible; }

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setCategoryOrder(int categoryOrder)
	{
		this.categoryOrder = categoryOrder;
	}

	public void setChannelOrder(int channelOrder)
	{
		this.channelOrder = channelOrder;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setDefault(boolean defaultChannel)
	{
		this.defaultChannel = defaultChannel;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setSubscribed(boolean subscribed)
	{
		this.subscribed = subscribed;
	}

	public void setVisible(boolean value)
	{
		visible = value;
	}

	@Override
	public String toString()
	{
		// Null when no channel code was received.
		return code;
	}

	/**
	 * Sorts by category order, then category name, then order within the category. For example,
	 * (1, "A", 2) comes before (1, "B", 0), and (0, "Z", 9) comes before both.
	 */
	@Override
	public int compareTo(HNSegment o)
	{
		// Tri par ordre de catégorie, puis catégorie, puis ordre du segment
		int result = categoryOrder - o.categoryOrder;

		if (result == 0)
		{
			// When either category is null, the names count as equal and channel order decides.
			if ((category != null) && (o.category != null))
			{
				result = category.compareTo(o.category);
			}

			if (result == 0)
			{
				result = channelOrder - o.channelOrder;
			}
		}

		return result;
	}
}
