package com.bdjahjef.dkajkdef

/** A card category of the card-scan camera and whether it is the chosen one. */
data class CardType(var type: String?, var isSelected: Boolean)
