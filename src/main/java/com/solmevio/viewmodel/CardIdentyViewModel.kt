package com.solmevio.viewmodel

import com.vmdnskfg.kajkerg.danbrg.ViewModelBase

/** View model registered for a card-recognition screen; no screen asks for it yet. */
class CardIdentyViewModel : ViewModelBase()
