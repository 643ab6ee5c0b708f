package de.zenlatro.fx.widget.base;

/**
 * Holds the result of the modal WindowBase.Exec.
 */
public interface IWindowInterface {

	/** ok: closed by OnAccept; cancel: closed otherwise. */
	enum ReturnCode {
		ok, cancel
	}
}
