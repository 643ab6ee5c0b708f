package de.zenlatro.fx.widget.base;

/**
 * Hält das Ergebnis des modalen WindowBase.Exec
 */
public interface IWindowInterface {

	/** ok: durch OnAccept geschlossen; cancel: anders geschlossen */
	enum ReturnCode {
		ok, cancel
	}
}
