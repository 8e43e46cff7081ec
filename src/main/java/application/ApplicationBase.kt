package application

import android.app.Application

/**
 * The application class that host apps extend, through SfmcPluginBase.
 */
abstract class ApplicationBase : Application()
