/*
 * Runs an input method whose keyboard area is a panel of AI-written reply scripts instead of keys.
 * Text taken from the clipboard becomes the dialogue. requestGenerate posts it with the chosen
 * scene, and a successful reply fills two script lists (one per tone), an intent line and an id.
 * Every state change ends in renderPanel, which clears the panel and rebuilds it from the fields.
 * Tapping a script commits it into the host text field, posts an adoption and inserts a
 * calibration bar under that card.
 */
package uts.sdk.modules.xwAssist

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.inputmethodservice.InputMethodService
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA

import org.json.JSONObject

class AssistInputMethodService : InputMethodService() {
	/**
	 * Root view created in onCreateInputView. It is null until then, so renderPanel and
	 * renderCalibrateBar return without drawing anything before the input view exists.
	 */
	private var _panel: LinearLayout? = null

	// ---- 状态（每次变更后 renderPanel 重绘）----
	private var _dialogue = ""
	private var _scene = "general"
	/**
	 * Only "firm" is special; any other value shows _standard and the 标准 label. Switching tone
	 * only redraws, because both lists come from the same reply.
	 */
	private var _tone = "standard"
	/**
	 * Intent from the last successful reply; the intent card is skipped while this is empty.
	 */
	private var _intent = ""
	/**
	 * Replaced as a whole on each successful reply and left untouched when a request fails, so
	 * stale scripts can remain after an error.
	 */
	private var _standard = UTSArray<String>()
	private var _firm = UTSArray<String>()
	/**
	 * Sent with adopt only when it is greater than zero, so the initial 0 means no generation has
	 * succeeded yet.
	 */
	private var _rescueId: Number = 0
	/**
	 * Stays true from sending until the reply to the latest request arrives. While set, it blocks
	 * regenerate and makes renderPanel show only the progress line.
	 */
	private var _loading = false
	// 每次请求递增；只认最新一次请求的回包
	private var _requestSeq = 0
	/**
	 * Set by 401, by a non-2xx status or by an unusable body. Cleared when a new request starts
	 * and on success.
	 */
	private var _failed = false
	/**
	 * Set by a 403 and cleared only by a later successful reply.
	 */
	private var _quotaExhausted = false
	/**
	 * Read once in onCreate and passed to every post. Empty when the stored auth lacks the entry.
	 */
	private var _token = ""
	private var _baseUrl = ""

	// 场景：[英文 key, 显示名]
	private val _scenes: UTSArray<UTSArray<String>> = _uA(
		_uA("general", "通用"),
		_uA("bargain", "砍价"),
		_uA("dunning", "催款"),
		_uA("closing", "促成"),
		_uA("winback", "挽回")
	)

	override fun onCreate() {
		super.onCreate()
		// Auth is read only here, once per service instance; changes after this point are seen
		// only when the service is created again.
		val auth = getStoredAuth()
		_token = auth["token"] ?: ""
		_baseUrl = auth["baseUrl"] ?: ""
	}

	override fun onCreateInputView(): View? {
		// Converts dp to pixels; for example, 10 dp at density 3.0 becomes 30 px.
		val d = resources.displayMetrics.density
		val panel = LinearLayout(this)
		panel.orientation = LinearLayout.VERTICAL
		val bg = GradientDrawable()
		bg.setColor(Color.parseColor("#E9EEF6"))
		panel.background = bg
		panel.setPadding((10 * d).toInt(), (8 * d).toInt(), (10 * d).toInt(), (10 * d).toInt())
		// Must be assigned before renderPanel, which returns early while _panel is null.
		_panel = panel
		renderPanel()
		// Auto-pastes silently only when no dialogue is held yet. A non-empty clipboard then
		// starts a generate request immediately.
		if (_dialogue.isEmpty()) pasteFromClipboard(false)
		return panel
	}

	// ============ 渲染 ============

	private fun renderPanel() {
		val p = _panel ?: return
		// Rebuilds all children on every render, so a calibration bar inserted earlier disappears
		// at the next render.
		p.removeAllViews()
		renderTopBar(p)
		renderContextBar(p)
		// After the two top bars, the first matching state wins: quota, loading, failed, no
		// dialogue, scripts. While quota is exhausted, even an in-flight request shows the upgrade
		// card and not the progress line.
		if (_quotaExhausted) {
			renderQuotaExhausted(p)
			return
		}
		if (_loading) {
			val t = mkText("正在生成话术…", 13, "#4A5773", false)
			t.setPadding((4 * resources.displayMetrics.density).toInt(), (12 * resources.displayMetrics.density).toInt(), 0, (4 * resources.displayMetrics.density).toInt())
			p.addView(t)
			return
		}
		if (_failed) {
			p.addView(mkMsgCard("网络不佳，没生成出来", true))
			renderBottomBar(p)
			return
		}
		if (_dialogue.isEmpty()) {
			p.addView(mkMsgCard("长按对方的话复制一下，再点上面「粘贴」", false))
			renderBottomBar(p)
			return
		}
		if (_intent.isNotEmpty()) p.addView(mkIntentCard(_intent))
		p.addView(mkText("🤖 以下话术由 AI 生成，仅供参考", 11, "#9A6B00", false))
		// Shows only the list for the current tone. An empty list gets a hint card and the loop
		// adds no cards.
		val list = currentScripts()
		if (list.length.toInt() == 0) p.addView(mkMsgCard("这一档没有话术，换一批试试", false))
		for (i in 0 until list.length.toInt()) p.addView(mkScriptCard(list[i]))
		renderBottomBar(p)
	}

	// 顶部：场景水平滑动 + 档位切换 + 切回
	private fun renderTopBar(p: LinearLayout) {
		val d = resources.displayMetrics.density
		val bar = LinearLayout(this)
		bar.orientation = LinearLayout.HORIZONTAL
		bar.gravity = Gravity.CENTER_VERTICAL

		val scroll = HorizontalScrollView(this)
		scroll.isHorizontalScrollBarEnabled = false
		val row = LinearLayout(this)
		row.orientation = LinearLayout.HORIZONTAL
		row.gravity = Gravity.CENTER_VERTICAL
		// Each chip captures its own key. Choosing a scene with dialogue present starts a fresh
		// generate, which also renders the loading state.
		for (i in 0 until _scenes.length.toInt()) {
			val key = _scenes[i][0]
			val label = _scenes[i][1]
			row.addView(mkChip(label, _scene == key) {
				_scene = key
				// 已有对话则按新场景重新生成，否则只重绘
				if (_dialogue.isNotEmpty()) requestGenerate(false) else renderPanel()
			})
		}
		scroll.addView(row)
		bar.addView(scroll, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

		// The label names the current tone, and a tap flips between "firm" and "standard".
		val toneLabel = if (_tone == "firm") "更强硬" else "标准"
		bar.addView(mkChip(toneLabel, _tone == "firm") {
			_tone = if (_tone == "firm") "standard" else "firm"
			renderPanel()
		})

		bar.addView(mkOutlineBtn("⌨ 切回") { switchBack() }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
			leftMargin = (6 * d).toInt()
		})
		p.addView(bar)
	}

	// 对话上下文条：显示当前带入状态 + 一键粘贴
	private fun renderContextBar(p: LinearLayout) {
		val d = resources.displayMetrics.density
		val box = LinearLayout(this)
		box.orientation = LinearLayout.HORIZONTAL
		box.gravity = Gravity.CENTER_VERTICAL
		val bg = GradientDrawable()
		bg.setColor(Color.WHITE)
		bg.cornerRadius = 12 * d
		box.background = bg
		box.setPadding((12 * d).toInt(), (8 * d).toInt(), (12 * d).toInt(), (8 * d).toInt())
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (8 * d).toInt()
		box.layoutParams = lp

		val hasCtx = _dialogue.isNotEmpty()
		// Green text confirms that dialogue is held; otherwise a grey hint is shown.
		val label = mkText(if (hasCtx) "✅ 对话内容已带入" else "💬 复制对方的话后点「粘贴」", 12, if (hasCtx) "#2F5BE6" else "#8A93A8", false)
		box.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
		// A manual paste shows a toast when the clipboard is empty, unlike the silent auto-paste.
		box.addView(mkSmallBtn("粘贴") { pasteFromClipboard(true) })
		p.addView(box)
	}

	private fun mkIntentCard(intent: String): View {
		val d = resources.displayMetrics.density
		val t = mkText("🧠 对方意图：$intent", 13, "#2F5BE6", true)
		val bg = GradientDrawable()
		bg.setColor(Color.parseColor("#EEF3FF"))
		bg.cornerRadius = 12 * d
		t.background = bg
		t.setPadding((12 * d).toInt(), (10 * d).toInt(), (12 * d).toInt(), (10 * d).toInt())
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (8 * d).toInt()
		t.layoutParams = lp
		return t
	}

	private fun mkMsgCard(msg: String, withRetry: Boolean): View {
		val d = resources.displayMetrics.density
		val col = LinearLayout(this)
		col.orientation = LinearLayout.VERTICAL
		val bg = GradientDrawable()
		bg.setColor(Color.WHITE)
		bg.cornerRadius = 12 * d
		col.background = bg
		col.setPadding((14 * d).toInt(), (12 * d).toInt(), (14 * d).toInt(), (12 * d).toInt())
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (8 * d).toInt()
		col.layoutParams = lp
		col.addView(mkText(msg, 13, "#4A5773", false))
		if (withRetry) {
			val btn = mkSmallBtn("点我重试") { requestGenerate(false) }
			val blp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			blp.topMargin = (8 * d).toInt()
			col.addView(btn, blp)
		}
		return col
	}

	/**
	 * Builds a tappable card for one script. Tapping it inserts the text into the host field,
	 * sends tracking and an adoption, and then adds a calibration bar.
	 */
	private fun mkScriptCard(text: String): View {
		val d = resources.displayMetrics.density
		val t = mkText(text, 14, "#0B1736", false)
		t.setLineSpacing(4 * d, 1f)
		val bg = GradientDrawable()
		bg.setColor(Color.WHITE)
		bg.cornerRadius = 12 * d
		t.background = bg
		t.elevation = 2 * d
		t.setPadding((14 * d).toInt(), (12 * d).toInt(), (14 * d).toInt(), (12 * d).toInt())
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (8 * d).toInt()
		t.layoutParams = lp
		t.setOnClickListener {
			// 点击整张卡片 = 上屏到宿主输入框（commitText）
			try { currentInputConnection?.commitText(text, 1) } catch (e: Throwable) {}
			val trackData = JSONObject()
			trackData.put("source", "ime")
			trackData.put("tone", _tone)
			assistTrack("rescue_card_copy", trackData)
			// 采纳回写（fire-and-forget）
			val adoptBody = JSONObject()
			adoptBody.put("scene", _scene)
			adoptBody.put("tone", _tone)
			adoptBody.put("text", text)
			if (_rescueId.toDouble() > 0) adoptBody.put("rescue_id", _rescueId)
			// Sends the adoption and ignores the result.
			assistHttpPost(_baseUrl, _token, "/api/rescue/adopt", adoptBody) { _, _ -> }
			// Inserts the bar right after this card without re-rendering the panel.
			renderCalibrateBar(t)
		}
		return t
	}

	// 点选后出「像我/太软/太硬/跳过」校准条
	private fun renderCalibrateBar(anchor: TextView) {
		val p = _panel ?: return
		val d = resources.displayMetrics.density
		val bar = LinearLayout(this)
		bar.orientation = LinearLayout.HORIZONTAL
		bar.gravity = Gravity.CENTER_VERTICAL
		val bg = GradientDrawable()
		bg.setColor(Color.parseColor("#F6F8FC"))
		bg.cornerRadius = 10 * d
		bar.background = bg
		bar.setPadding((10 * d).toInt(), (6 * d).toInt(), (10 * d).toInt(), (6 * d).toInt())

		bar.addView(mkText("这句怎么样？", 12, "#8A93A8", false), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
		// choices and keys are parallel arrays, so index i maps a label to the key that is sent.
		val choices = _uA("像我", "太软", "太硬", "跳过")
		val keys = _uA("me", "soft", "hard", "skip")
		for (i in 0 until choices.length.toInt()) {
			val choiceKey: String = keys[i]
			bar.addView(mkChip(choices[i], false) {
				val calibrateBody = JSONObject()
				calibrateBody.put("choice", choiceKey)
				assistHttpPost(_baseUrl, _token, "/api/rescue/calibrate", calibrateBody) { _, _ -> }
				// Re-rendering removes the bar, because renderPanel rebuilds every child.
				renderPanel()
			})
		}
		// 插在 anchor 之后
		val idx = p.indexOfChild(anchor)
		p.addView(bar, if (idx >= 0) idx + 1 else p.childCount)
	}

	private fun renderBottomBar(p: LinearLayout) {
		val d = resources.displayMetrics.density
		val bar = LinearLayout(this)
		bar.orientation = LinearLayout.HORIZONTAL
		bar.gravity = Gravity.CENTER_VERTICAL
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (10 * d).toInt()
		bar.layoutParams = lp
		// The weight of 1 lets the regenerate button take the space left over from the outline
		// button.
		bar.addView(mkPrimaryBtn("↻ 换一批") { onRegenerateClick() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
		bar.addView(mkOutlineBtn("⌨ 去打字") {
			Toast.makeText(this, "需要打字请切回原输入法", Toast.LENGTH_SHORT).show()
			switchBack()
		}, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
			leftMargin = (10 * d).toInt()
		})
		p.addView(bar)
	}

	/**
	 * Builds the upgrade card, whose button opens the host app, and keeps the bottom bar so the
	 * user can still regenerate or switch keyboards.
	 */
	private fun renderQuotaExhausted(p: LinearLayout) {
		val d = resources.displayMetrics.density
		val col = LinearLayout(this)
		col.orientation = LinearLayout.VERTICAL
		val bg = GradientDrawable()
		bg.setColor(Color.WHITE)
		bg.cornerRadius = 12 * d
		col.background = bg
		col.setPadding((14 * d).toInt(), (14 * d).toInt(), (14 * d).toInt(), (14 * d).toInt())
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.topMargin = (8 * d).toInt()
		col.layoutParams = lp
		col.addView(mkText("免费体验 3 次已用完", 15, "#0B1736", true))
		val sub = mkText("开通会员后不限次数", 12, "#4A5773", false)
		val slp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		slp.topMargin = (4 * d).toInt()
		col.addView(sub, slp)
		val btn = mkPrimaryBtn("去开通") {
			val payData = JSONObject()
			payData.put("source", "ime")
			assistTrack("rescue_pay_entry_click", payData)
			launchMainApp()
		}
		val blp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		blp.topMargin = (10 * d).toInt()
		col.addView(btn, blp)
		p.addView(col)
		renderBottomBar(p)
	}

	// ============ 动作 ============

	private fun launchMainApp() {
		try {
			// Returns null when the package has no launch activity. NEW_TASK is needed because the
			// service is not an Activity context.
			val intent = packageManager.getLaunchIntentForPackage(packageName)
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity(intent)
			}
		} catch (e: Throwable) {}
	}

	/**
	 * Tries to return to the previous keyboard and falls back to the system picker when there is
	 * no window token, when the switch returns false or when it throws.
	 */
	private fun switchBack() {
		try {
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			// 老 API（IME 自己调自己 switchToLastInputMethod）
			val token: IBinder? = window?.window?.attributes?.token
			val ok = token != null && imm.switchToLastInputMethod(token)
			if (!ok) imm.showInputMethodPicker()
		} catch (e: Throwable) {
			try { (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker() } catch (e2: Throwable) {}
		}
	}

	// 读取剪贴板文本
	private fun pasteFromClipboard(withToast: Boolean) {
		var text = ""
		try {
			val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
			val clip = cm.primaryClip
			// Reads only the first clip item, trimmed. Non-text items yield null and are treated
			// as empty.
			if (clip != null && clip.itemCount > 0) {
				val c = clip.getItemAt(0).text
				if (c != null) text = c.toString().trim()
			}
		} catch (e: Throwable) {
			text = ""
		}
		// On empty input the existing dialogue is kept and the panel is only redrawn.
		if (text.isEmpty()) {
			if (withToast) Toast.makeText(this, "先去微信复制对方的话", Toast.LENGTH_SHORT).show()
			renderPanel()
			return
		}
		// Caps the text at 2000 UTF-16 chars; for example, 2500 chars keep the first 2000.
		_dialogue = if (text.length > 2000) text.substring(0, 2000) else text
		// A paste always calls generate, never regenerate.
		requestGenerate(false)
	}

	private fun onRegenerateClick() {
		// Ignored while a request is pending or when there is no dialogue, so repeated taps do not
		// queue requests.
		if (_dialogue.isNotEmpty() && !_loading) {
			val regenData = JSONObject()
			regenData.put("source", "ime")
			assistTrack("rescue_card_regen", regenData)
			requestGenerate(true)
		}
	}

	private fun currentScripts(): UTSArray<String> {
		return if (_tone == "firm") _firm else _standard
	}

	private fun requestGenerate(regenerate: Boolean) {
		// Does nothing without dialogue, so _loading can only become true once text is held.
		if (_dialogue.isEmpty()) return
		_loading = true
		_failed = false
		// The sequence number is taken before rendering. For example, if request 1 is pending and
		// the scene changes, seq becomes 2; reply 1 then arrives with seq 1 ≠ 2 and is dropped,
		// and _loading stays true until reply 2 arrives.
		val seq = ++_requestSeq
		renderPanel()
		val body = JSONObject()
		body.put("dialogue", _dialogue)
		body.put("scene", _scene)
		// regenerate selects the other endpoint; the body is the same for both.
		assistHttpPost(_baseUrl, _token, if (regenerate) "/api/rescue/regenerate" else "/api/rescue/generate", body) { status, data ->
			// A reply to an older request (another scene or paste came since) is dropped.
			if (seq != _requestSeq) return@assistHttpPost
			_loading = false
			when {
				// On 401 the old scripts are kept, but _failed makes the panel show the retry card
				// instead.
				status.toDouble() == 401.0 -> {
					toastMain("登录已失效，请打开 App 重新登录")
					_failed = true
					renderPanel()
				}
				// 403 does not set _failed; the quota flag alone decides what is rendered.
				status.toDouble() == 403.0 -> {
					// 埋点仅首次进入 exhausted 状态时发一次
					if (!_quotaExhausted) {
						val payShowData = JSONObject()
						payShowData.put("source", "ime")
						assistTrack("rescue_pay_show", payShowData)
					}
					_quotaExhausted = true
					renderPanel()
				}
				else -> {
					val r = parseGenerateResult(data)
					// Both conditions must hold. A 500, or a 200 whose parsed result is not ok,
					// marks the request as failed.
					if (status.toDouble() >= 200 && status.toDouble() <= 299 && r.ok) {
						_standard = r.standard
						_firm = r.firm
						_intent = r.intent
						_rescueId = r.rescueId
						// A success clears the quota state, so the panel returns from the upgrade
						// card to scripts.
						_quotaExhausted = false
						_failed = false
					} else {
						_failed = true
					}
					renderPanel()
				}
			}
		}
	}

	// ============ View 工厂 ============

	private fun mkText(text: String, sizeSp: Number, color: String, bold: Boolean): TextView {
		val t = TextView(this)
		t.text = text
		// A single-argument setTextSize treats the value as sp.
		t.setTextSize(sizeSp.toFloat())
		t.setTextColor(Color.parseColor(color))
		if (bold) t.setTypeface(Typeface.DEFAULT_BOLD)
		return t
	}

	/**
	 * Active chips use white bold text on blue; inactive chips use grey on white. The right margin
	 * spaces chips in a row.
	 */
	private fun mkChip(text: String, active: Boolean, onTap: () -> Unit): TextView {
		val t = mkText(text, 12, if (active) "#FFFFFF" else "#4A5773", active)
		val d = resources.displayMetrics.density
		val bg = GradientDrawable()
		bg.cornerRadius = 16 * d
		bg.setColor(Color.parseColor(if (active) "#2F5BE6" else "#FFFFFF"))
		t.background = bg
		t.setPadding((12 * d).toInt(), (6 * d).toInt(), (12 * d).toInt(), (6 * d).toInt())
		t.gravity = Gravity.CENTER
		val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		lp.rightMargin = (6 * d).toInt()
		t.layoutParams = lp
		t.setOnClickListener(FnClickListener { onTap() })
		return t
	}

	/**
	 * Outline button with a white fill and a 1 dp blue stroke, used for the switch-keyboard
	 * actions.
	 */
	private fun mkOutlineBtn(text: String, onTap: () -> Unit): TextView {
		val t = mkText(text, 12, "#2F5BE6", true)
		val d = resources.displayMetrics.density
		val bg = GradientDrawable()
		bg.cornerRadius = 16 * d
		bg.setColor(Color.WHITE)
		bg.setStroke((1 * d).toInt(), Color.parseColor("#2F5BE6"))
		t.background = bg
		t.setPadding((12 * d).toInt(), (6 * d).toInt(), (12 * d).toInt(), (6 * d).toInt())
		t.gravity = Gravity.CENTER
		t.setOnClickListener(FnClickListener { onTap() })
		return t
	}

	/**
	 * Filled blue button with a larger radius and more padding, used for regenerate and upgrade.
	 */
	private fun mkPrimaryBtn(text: String, onTap: () -> Unit): TextView {
		val t = mkText(text, 13, "#FFFFFF", true)
		val d = resources.displayMetrics.density
		val bg = GradientDrawable()
		bg.cornerRadius = 20 * d
		bg.setColor(Color.parseColor("#2F5BE6"))
		t.background = bg
		t.setPadding((16 * d).toInt(), (9 * d).toInt(), (16 * d).toInt(), (9 * d).toInt())
		t.gravity = Gravity.CENTER
		t.setOnClickListener(FnClickListener { onTap() })
		return t
	}

	/**
	 * Compact light-blue button, used for paste and retry.
	 */
	private fun mkSmallBtn(text: String, onTap: () -> Unit): TextView {
		val t = mkText(text, 12, "#2F5BE6", true)
		val d = resources.displayMetrics.density
		val bg = GradientDrawable()
		bg.cornerRadius = 14 * d
		bg.setColor(Color.parseColor("#EEF3FF"))
		t.background = bg
		t.setPadding((12 * d).toInt(), (5 * d).toInt(), (12 * d).toInt(), (5 * d).toInt())
		t.gravity = Gravity.CENTER
		t.setOnClickListener(FnClickListener { onTap() })
		return t
	}
}
