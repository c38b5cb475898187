package audio.mix

/** An encoder that writes one track of an [AudioMuxer]; the muxer waits for the tracks of all of them. */
interface AudioTrackControl
